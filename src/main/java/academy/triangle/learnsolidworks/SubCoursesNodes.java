package academy.triangle.learnsolidworks;

/**
 * One subcourse as listed by SubCoursesAdapter: the name shown and the subcourse id as topic.
 */
public class SubCoursesNodes {
    private String name;
    private String topic;

    public SubCoursesNodes(String name, String topic) {
        this.name = name;
        this.topic = topic;
    }

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }
}
