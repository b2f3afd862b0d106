/*
 * Plain holder for a line number, an up/down flag, a string and a pair of start and end label
 * numbers. It has one getter and one setter per field and no other logic.
 */
package com.belmedor.transportsystems.bean;

public class RaoXing {
    /**
     * The fields keep snake_case names, and the accessors mirror them exactly, as in getLine_no.
     */
    private String line_no;
    private Integer is_up_down;
    private String off_line_string;
    /**
     * The start and end label numbers are boxed Integers, so either may be null until set. Nothing
     * here checks that start is at most end.
     */
    private Integer start_label_no;
    private Integer end_label_no;

    public String getLine_no() {
        return line_no;
    }

    public void setLine_no(String line_no) {
        this.line_no = line_no;
    }

    public Integer getIs_up_down() {
        return is_up_down;
    }

    public void setIs_up_down(Integer is_up_down) {
        this.is_up_down = is_up_down;
    }

    public String getOff_line_string() {
        return off_line_string;
    }

    public void setOff_line_string(String off_line_string) {
        this.off_line_string = off_line_string;
    }

    public Integer getStart_label_no() {
        return start_label_no;
    }

    public void setStart_label_no(Integer start_label_no) {
        this.start_label_no = start_label_no;
    }

    public Integer getEnd_label_no() {
        return end_label_no;
    }

    public void setEnd_label_no(Integer end_label_no) {
        this.end_label_no = end_label_no;
    }
}
