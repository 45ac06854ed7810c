package academy.triangle.learnsolidworks;

/**
 * One course as listed by TasksAdapter: its title, image address and the course id as url.
 */
public class CoursesNodes {
    String title;
    String image;
    private String url;

    public CoursesNodes(String title, String image, String url) {
        this.title = title;
        this.image = image;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
