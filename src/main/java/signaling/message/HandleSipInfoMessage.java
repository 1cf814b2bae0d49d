/*
 * String accessors for params 1 to 3, the slots SendSipInfoMessage fills; shorter lists throw
 * IndexOutOfBoundsException.
 */
package signaling.message;

public class HandleSipInfoMessage extends CallMessage {
    public String getFourthParam() {
        return (String) this.params.get(3);
    }

    public String getSecondParam() {
        return (String) this.params.get(1);
    }

    public String getThirdParam() {
        return (String) this.params.get(2);
    }
}
