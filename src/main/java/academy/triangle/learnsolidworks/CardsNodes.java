/*
 * Holds one saved card: brand, country, expiry month and year, last four digits, the source value
 * written when it is chosen as default, the card's id, and whether it is the current default.
 * CardsRecycler builds one for each token whose source it can read, and CardsAdapter reads them
 * through the getters. Every field has a getter and a setter, and only the constructor sets them
 * all at once.
 */
package academy.triangle.learnsolidworks;

public class CardsNodes {
    private String brand;
    private String country;
    private int exp_year;
    private int exp_month;
    private String last4;
    private String source;
    /**
     * Package-private, so classes in this package can read or write it without the getter.
     */
    String card_id;
    /**
     * Boxed, so it can hold null, but CardsAdapter unboxes it in bind and needs a non-null value.
     */
    private Boolean default_source;



    public CardsNodes(String brand, String country, int exp_year, int exp_month, String last4, String source, String card_id, Boolean default_source) {
        this.brand = brand;
        this.country = country;
        this.exp_year = exp_year;
        this.exp_month = exp_month;
        this.last4 = last4;
        this.source=source;
        this.card_id=card_id;
        this.default_source=default_source;
    }

    public Boolean getDefault_source() {
        return default_source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDefault_source(Boolean default_source) {
        this.default_source = default_source;
    }

    public String getSource() {
        return source;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
        return country;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getExp_year() {
        return exp_year;
    }

    public int getExp_month() {
        return exp_month;
    }

    public String getLast4() {
        return last4;
    }

    public void setExp_year(int exp_year) {
        this.exp_year = exp_year;
    }

    public void setExp_month(int exp_month) {
        this.exp_month = exp_month;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }
}
