/*
 * Carries one deposit as four strings: amount, creation time, remarks and status. Each is private
 * and reached only through its getter and setter; nothing is parsed or checked, so an unset value
 * stays null.
 */
package on9888.app.on9888.models;

/**
 * One deposit of the transaction log.
 */
public class DepositInfoModels {
    private String Credit, Created, Remarks, Status;

    public String getCredit() {
        return Credit;
    }

    public void setCredit(String credit) {
        Credit = credit;
    }

    public String getCreated() {
        return Created;
    }

    public void setCreated(String created) {
        Created = created;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }
}
