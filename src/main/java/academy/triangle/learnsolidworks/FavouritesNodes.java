/*
 * Holds one row of a favourites list: a title, a unit number, and the course, subcourse, slug and
 * type it belongs to, with a getter and setter for each.
 */
package academy.triangle.learnsolidworks;

public class FavouritesNodes {
    private String subTopicTitle;
    /**
     * Unit number, not list position. FavouritedTopicsPremium3 stores i, where unit 1 uses the
     * "contentUnits" key and unit i after that uses "contentUnits" + (i - 1).
     */
    private int contentUnitsI;
    private String course;
    private String subcourse;
    private String slug;
    /**
     * Set to "premium" by FavouritedTopicsPremium3.
     */
    private String type;

    public FavouritesNodes(String subTopicTitle, int contentUnitsI, String course, String subcourse, String slug, String type) {
        this.subTopicTitle = subTopicTitle;
        this.contentUnitsI = contentUnitsI;
        this.course = course;
        this.subcourse = subcourse;
        this.slug = slug;
        this.type = type;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setSubcourse(String subcourse) {
        this.subcourse = subcourse;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCourse() {
        return course;
    }

    public String getSubcourse() {
        return subcourse;
    }

    public String getSlug() {
        return slug;
    }

    public String getType() {
        return type;
    }

    public void setSubTopicTitle(String subTopicTitle) {
        this.subTopicTitle = subTopicTitle;
    }

    public void setContentUnitsI(int contentUnitsI) {
        this.contentUnitsI = contentUnitsI;
    }

    public String getSubTopicTitle() {
        return subTopicTitle;
    }

    public int getContentUnitsI() {
        return contentUnitsI;
    }
}
