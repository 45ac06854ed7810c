/*
 * Holds one sub-lesson's data: its content-unit JSON array, lesson and sub-lesson keys and titles,
 * a studied flag, a unit count and a list of JSON arrays. The constructor routes each argument
 * through its setter. The getters return the stored references as they are, so callers share the
 * same JSONArray and ArrayList objects.
 */
package academy.triangle.learnsolidworks;

import java.util.ArrayList;

import org.json.JSONArray;

public class SubLessonNodes {
    private JSONArray contentUnits;
    private String lesson;
    private String lessonTitle;
    private String subLesson;
    private String title;
    /**
     * Kept separately from contentUnits; nothing here ties it to that array's length.
     */
    private Long contentUnitsC;
    /**
     * Boxed, so it may be null, and unboxing a null value would throw.
     */
    private Boolean studied;
    private ArrayList<JSONArray> contentUnitsA;

    /**
     * The parameter order differs from the field order: studied comes before contentUnitsC.
     */
    public SubLessonNodes(JSONArray contentUnits, String lesson, String lessonTitle, String subLesson, String title,Boolean studied,Long contentUnitsC, ArrayList<JSONArray> contentUnitsA) {
        setContentUnits(contentUnits);
        setLesson(lesson);
        setLessonTitle(lessonTitle);
        setSubLesson(subLesson);
        setTitle(title);
        setStudied(studied);
        setContentUnitsC(contentUnitsC);
        setContentUnitsA(contentUnitsA);
    }

    /**
     * Returns the stored list itself, so changes by a caller are seen by every holder of this
     * node.
     */
    public ArrayList<JSONArray> getContentUnitsA() {
        return this.contentUnitsA;
    }
    public void setContentUnitsA(ArrayList<JSONArray> contentUnitsA) {this.contentUnitsA=contentUnitsA;}
    /**
     * The value is a boxed Long and may be null.
     */
    public Long getContentUnitsC() {
        return this.contentUnitsC;
    }
    public void setContentUnitsC(Long contentUnitsC) {this.contentUnitsC=contentUnitsC;}
    public Boolean getStudied() {
        return this.studied;
    }
    public void setStudied(Boolean studied) {this.studied=studied;}
    public void setContentUnits(JSONArray contentUnits) {
        this.contentUnits = contentUnits;
    }
    public void setLesson(String lesson) {
        this.lesson= lesson;
    }
    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle= lessonTitle;
    }
    public void setSubLesson(String subLesson) {
        this.subLesson= subLesson;
    }
    public void setTitle(String title) {
        this.title= title;
    }


    public JSONArray getContentUnits() {
        return this.contentUnits;
    }
    public String getLesson() {
        return this.lesson;
    }
    public String getLessonTitle() {
        return this.lessonTitle;
    }
    public String getSubLesson() {
        return this.subLesson;
    }
    public String getTitle() {
        return this.title;
    }
}
