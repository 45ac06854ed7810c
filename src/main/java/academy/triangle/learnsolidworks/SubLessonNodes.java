package academy.triangle.learnsolidworks;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Plain holder for one sublesson's content units and titles, with its studied flag and unit count.
 */
public class SubLessonNodes {
    private JSONArray contentUnits;
    private String lesson;
    private String lessonTitle;
    private String subLesson;
    private String title;
    private Long contentUnitsC;
    private Boolean studied;
    private ArrayList<JSONArray> contenUnitsA;

    /**
     * All values go through the setters. The lists and JSON array are kept by reference, not
     * copied.
     */
    public SubLessonNodes(JSONArray contentUnits, String lesson, String lessonTitle, String subLesson, String title,Boolean studied,Long contentUnitsC, ArrayList<JSONArray> contenUnitsA) {
        setContentUnits(contentUnits);
        setLesson(lesson);
        setLessonTitle(lessonTitle);
        setSubLesson(subLesson);
        setTitle(title);
        setStudied(studied);
        setContenUnitsC(contentUnitsC);
        setContenUnitsA(contenUnitsA);
    }

    public ArrayList<JSONArray> getContenUnitsA() {
        return this.contenUnitsA;
    }
    public void setContenUnitsA(ArrayList<JSONArray> contenUnitsA) {this.contenUnitsA=contenUnitsA;}
    /**
     * The getter and setter names use "ContenUnits" while the field is contentUnitsC. The value is
     * a boxed Long and may be null.
     */
    public Long getContenUnitsC() {
        return this.contentUnitsC;
    }
    public void setContenUnitsC(Long contenUnitsC) {this.contentUnitsC=contenUnitsC;}
    /**
     * Boxed Boolean. Unboxing a null value throws NullPointerException.
     */
    public Boolean getStudied() {
        return this.studied;
    }
    public void setStudied(Boolean studied) {this.studied=studied;}
    public void setContentUnits(JSONArray name) {
        this.contentUnits = name;
    }
    public void setLesson(String topic) {
        this.lesson= topic;
    }
    public void setLessonTitle(String topic) {
        this.lessonTitle= topic;
    }
    public void setSubLesson(String topic) {
        this.subLesson= topic;
    }
    public void setTitle(String topic) {
        this.title= topic;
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
