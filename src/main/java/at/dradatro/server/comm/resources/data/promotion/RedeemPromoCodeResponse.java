package at.dradatro.server.comm.resources.data.promotion;

/**
 * Reply of Service.REDEEM_PROMO_CODE: statusCode null when redeemed, 1 unknown, 2 used, 3 expired.
 */
public class RedeemPromoCodeResponse {
    private Integer statusCode;

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }
}
