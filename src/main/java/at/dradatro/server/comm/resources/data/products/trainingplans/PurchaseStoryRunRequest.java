/*
 * Bundles one purchase for the server to verify: which story run it is for, the store's purchase
 * record, and its currency, price and purchase time.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * Body of Service.PURCHASE_STORY_RUN; purchaseData is the store's purchase JSON in Base64.
 */
public class PurchaseStoryRunRequest {
    private String storyRunKey;
    /**
     * Being Base64 text, the store's JSON nests inside this request's JSON as one plain string
     * rather than as a parsed object.
     */
    private String purchaseData;
    private String currency;
    /**
     * A Float, so a price such as 0.1 is stored only approximately.
     */
    private Float price;
    private Long purchaseTime;

    public String getStoryRunKey() {
        return storyRunKey;
    }

    public void setStoryRunKey(String storyRunKey) {
        this.storyRunKey = storyRunKey;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(Long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }
}
