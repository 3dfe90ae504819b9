/*
 * Mutable data holder for one deposit: six strings and a File, each reachable directly as a public
 * field or through a getter and setter pair that copies the value without checks or conversion.
 */
package on9888.app.on9888.models;

import java.io.File;

public class DepositModels {

    /**
     * The amounts credit and gameCredit are strings, so any number parsing or validation falls to
     * callers; unset fields stay null.
     */
    public String gameCredit, slipName, credit, type, bank_acc, bank_time;
    /**
     * Setting slip leaves slipName untouched, so the two can disagree.
     */
    public File slip;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSlipName() {
        return slipName;
    }

    public void setSlipName(String slipName) {
        this.slipName = slipName;
    }

    public File getSlip() {
        return slip;
    }

    public void setSlip(File slip) {
        this.slip = slip;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getGameCredit() {
        return gameCredit;
    }

    public void setGameCredit(String gameCredit) {
        this.gameCredit = gameCredit;
    }

    public String getBank_acc() {
        return bank_acc;
    }

    public void setBank_acc(String bank_acc) {
        this.bank_acc = bank_acc;
    }

    public String getBank_time() {
        return bank_time;
    }

    public void setBank_time(String bank_time) {
        this.bank_time = bank_time;
    }

}
