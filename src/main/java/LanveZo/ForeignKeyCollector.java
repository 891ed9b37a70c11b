package LanveZo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects foreign keys in the order they are read.
 */
public class ForeignKeyCollector {
    private final List<ForeignKeyInfo> keys = new ArrayList<ForeignKeyInfo>();

    public void add(ForeignKeyInfo key) {
        this.keys.add(key);
    }

    public ForeignKeyInfo[] toArray() {
        return this.keys.toArray(new ForeignKeyInfo[this.keys.size()]);
    }
}
