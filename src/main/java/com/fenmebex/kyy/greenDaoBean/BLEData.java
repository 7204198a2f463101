package com.fenmebex.kyy.greenDaoBean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One frame received from the mattress: its hex text and the local receive time
 * (yyyy-MM-dd_HH-mm-ss_SS). Kept until the next upload succeeds.
 */
@Entity
public class BLEData {

    @Id(autoincrement = true)
    private Long id;
    private String data;
    private String time;

    public BLEData(Long id, String data, String time) {
        this.id = id;
        this.data = data;
        this.time = time;
    }

    public BLEData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "BLEData{id=" + id + ", data=" + data + ", time=" + time + "}";
    }
}
