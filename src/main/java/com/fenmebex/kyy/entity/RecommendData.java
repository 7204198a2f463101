package com.fenmebex.kyy.entity;

import java.io.Serializable;

/**
 * One article type of the "推荐" grid. typeId selects the articles of RecommendListActivity and
 * typeName becomes that screen's title.
 */
public class RecommendData implements Serializable {

    private String typeId;
    private String typeName;
    /**
     * Cover picture URL. May be null or "" when the type has no picture.
     */
    private String typeCover;

    public RecommendData() {
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeCover() {
        return typeCover;
    }

    public void setTypeCover(String typeCover) {
        this.typeCover = typeCover;
    }

    @Override
    public String toString() {
        return "RecommendData{typeId=" + typeId + ", typeName=" + typeName + "}";
    }
}
