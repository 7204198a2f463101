package com.fenmebex.kyy.entity;

import java.io.Serializable;

/**
 * One article of a type. articleId is a String because RecommendDetailActivity reads it with
 * getStringExtra.
 */
public class RecommendListData implements Serializable {

    private String articleId;
    private String articleTitle;
    /**
     * Subtitle shown under the title in the grid cell.
     */
    private String articleMintitle;
    /**
     * Cover URL. The grid calls equals("") on it, so it never stays null here.
     */
    private String articleCover = "";

    public RecommendListData() {
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleMintitle() {
        return articleMintitle;
    }

    public void setArticleMintitle(String articleMintitle) {
        this.articleMintitle = articleMintitle;
    }

    public String getArticleCover() {
        return articleCover;
    }

    public void setArticleCover(String articleCover) {
        // A null cover becomes "", so the grid's equals("") check stays safe.
        this.articleCover = articleCover == null ? "" : articleCover;
    }
}
