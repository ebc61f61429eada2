/*
 * Carries the single promo code to redeem, stored and returned exactly as given.
 */
package at.dradatro.server.comm.resources.data.promotion;

/**
 * Body of Service.REDEEM_PROMO_CODE.
 */
public class RedeemPromoCodeRequest {
    private String promoCode;

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }
}
