/*
 * Carries one withdrawal as seven strings: creation time, amount, remarks, status and the game
 * account's type, name and number. Each is private and reached only through its getter and setter.
 * Nothing is validated or converted, so amounts and times stay text and an unset field stays null.
 */
package on9888.app.on9888.models;

/**
 * One withdraw of the transaction log.
 */
public class WithdrawInfoModel {
    private String Created, Amount, Remarks, Status, GameAccountType, GameAccountName, GameAccountNo;

    public String getCreated() {
        return Created;
    }

    public void setCreated(String created) {
        Created = created;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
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

    public String getGameAccountType() {
        return GameAccountType;
    }

    public void setGameAccountType(String gameAccountType) {
        GameAccountType = gameAccountType;
    }

    public String getGameAccountName() {
        return GameAccountName;
    }

    public void setGameAccountName(String gameAccountName) {
        GameAccountName = gameAccountName;
    }

    public String getGameAccountNo() {
        return GameAccountNo;
    }

    public void setGameAccountNo(String gameAccountNo) {
        GameAccountNo = gameAccountNo;
    }
}
