/*
 * Holds the verification result as a primitive int, so a reply without status reads as 0, the
 * verified value.
 */
package at.dradatro.server.comm.resources.data.products.trainingplans;

/**
 * Reply of Service.PURCHASE_STORY_RUN; status 0 means verified.
 */
public class PurchaseStoryRunResponse {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
