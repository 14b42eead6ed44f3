package unnamed;

/** A contract picked by kind; its kind is all it holds. */
public class ContractHolder {
    public final int kind;

    public ContractHolder(int kind) {
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "ContractHolder(" + kind + ")";
    }
}
