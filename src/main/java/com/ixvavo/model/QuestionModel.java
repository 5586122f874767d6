/*
 * Holds one quiz question: its id, text, type, matching signs and up to six answer options A to F,
 * each a separate string. The options are independent fields, not a list, so code that walks them
 * must call each getter by name. Unused options stay null because no field has a default.
 */
package com.ixvavo.model;

/**
 * 题库
 *
 */
public class QuestionModel {

    private String pq_content;// 题目

    private String pq_fit;// 匹配星座

    /**
     * Options B through F follow the same pattern; a question with three options has D, E and F
     * left null.
     */
    private String pq_optionA;// 选项A

    private String pq_optionB;// 选项B

    private String pq_optionC;// 选项C

    private String pq_optionD;// 选项D

    private String pq_optionE;// 选项E

    private String pq_optionF;// 选项F

    /**
     * pq_type is raw text; nothing here ties the type to how many options are filled.
     */
    private String pq_type;// 题目类型

    private String pq_id;// 主键

    public String getPq_type() {
        return pq_type;
    }

    public void setPq_type(String pq_type) {
        this.pq_type = pq_type;
    }

    public String getPq_optionB() {
        return pq_optionB;
    }

    public void setPq_optionB(String pq_optionB) {
        this.pq_optionB = pq_optionB;
    }

    public String getPq_optionA() {
        return pq_optionA;
    }

    public void setPq_optionA(String pq_optionA) {
        this.pq_optionA = pq_optionA;
    }

    public String getPq_fit() {
        return pq_fit;
    }

    public void setPq_fit(String pq_fit) {
        this.pq_fit = pq_fit;
    }

    public String getPq_optionC() {
        return pq_optionC;
    }

    public void setPq_optionC(String pq_optionC) {
        this.pq_optionC = pq_optionC;
    }

    public String getPq_optionD() {
        return pq_optionD;
    }

    public void setPq_optionD(String pq_optionD) {
        this.pq_optionD = pq_optionD;
    }

    public String getPq_optionE() {
        return pq_optionE;
    }

    public void setPq_optionE(String pq_optionE) {
        this.pq_optionE = pq_optionE;
    }

    public String getPq_id() {
        return pq_id;
    }

    public void setPq_id(String pq_id) {
        this.pq_id = pq_id;
    }

    public String getPq_optionF() {
        return pq_optionF;
    }

    public void setPq_optionF(String pq_optionF) {
        this.pq_optionF = pq_optionF;
    }

    public String getPq_content() {
        return pq_content;
    }

    public void setPq_content(String pq_content) {
        this.pq_content = pq_content;
    }

}
