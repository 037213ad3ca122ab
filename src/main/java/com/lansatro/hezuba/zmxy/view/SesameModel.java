/*
 * Holds the data for the gauge. The panel reads title, summary and level as text and score as the
 * final count and arc target. displayScore is the number it starts counting from, and items gives
 * the ordered bands of the scale, with nothing drawn while items is null or empty. The setters
 * store the references they receive, so the items list stays shared with whoever set it.
 */
package com.lansatro.hezuba.zmxy.view;

import java.io.Serializable;
import java.util.ArrayList;

public class SesameModel implements Serializable {

    private String title;
    private String summary;
    private String description;
    private int score;
    private String level;
    private int displayScore;
    private int maxScore;
    private ArrayList<SesameItemModel> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getDisplayScore() {
        return displayScore;
    }

    public void setDisplayScore(int displayScore) {
        this.displayScore = displayScore;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public ArrayList<SesameItemModel> getItems() {
        return items;
    }

    public void setItems(ArrayList<SesameItemModel> items) {
        this.items = items;
    }
}
