/*
 * Plain data holder for one alert: the contract it watches, what is measured, the comparison text,
 * the threshold value and a status flag, read and written through getters and setters with no
 * checks.
 */
package unnamed;

public class AlertRule {
    private OptionContract contract;
    private String subject; //OI Stock Price Volume
    private String condition;
    private Double value;
    /**
     * Neither constructor sets this, so it stays null until setStatus is called.
     */
    private Boolean status;

    public AlertRule(OptionContract contract, String subject, String condition, 
            Double value) {
        this.contract = contract;
        this.subject = subject;
        this.condition = condition;
        this.value = value;
    }

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public AlertRule() {       
    }

    public OptionContract getContract() {
        return contract;
    }

    public void setContract(OptionContract contract) {
        this.contract = contract;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
