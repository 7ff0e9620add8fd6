/*
 * Holds the call and put open interest for one strike and their ratio, the larger divided by the
 * smaller: call 300 with put 100 gives 3.0, and so does call 100 with put 300.
 */
package unnamed;

public class StrikeOiRatio {
    private Integer strike;
    private Double callOI;
    private Double putOI;
    private Double ratio;

    public StrikeOiRatio(Integer strike, Double callOI, Double putOI) {
        this.strike = strike;
        this.callOI = callOI;
        this.putOI = putOI;
        if (callOI>putOI)
            this.ratio = callOI / putOI;
        // A zero divisor gives Infinity, both values zero give NaN, and null OI values fail on
        // unboxing.
        if (callOI<=putOI)
            this.ratio = putOI / callOI;
    }

    public Double getCallOI() {
        return callOI;
    }

    public void setCallOI(Double callOI) {
        this.callOI = callOI;
    }

    public Double getPutOI() {
        return putOI;
    }

    public void setPutOI(Double putOI) {
        this.putOI = putOI;
    }

    public Double getRatio() {
        return ratio;
    }
    
    /**
     * The setters do not touch ratio, so call this after setCallOI or setPutOI to keep it in step.
     */
    public void updateRatio() {
        if (callOI>putOI)
            this.ratio = callOI / putOI;
        if (callOI<=putOI)
            this.ratio = putOI / callOI;
    }

    public Integer getStrike() {
        return strike;
    }

    public void setStrike(Integer strike) {
        this.strike = strike;
    }
    
    
}
