/*
 * Holds an optional Integer index and compares and hashes by it alone; matches never accepts any
 * target.
 */
package com.elnovex.eink.match;

public class IndexMatcher implements Matcher2 {

    private Integer index = null;

    public Integer getIndex() {
        return index;
    }

    public IndexMatcher(Integer index) {
        this.index = index;

    }

    @Override
    public boolean matches(Target target) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof IndexMatcher))
            return false;
        IndexMatcher rightMatcher = (IndexMatcher) o;
        // Two null indexes count as equal, and hashCode gives 0 for null, which keeps equals and
        // hashCode consistent.
        if (this.getIndex() == null ? rightMatcher.getIndex() != null
                : !this.getIndex().equals(rightMatcher.getIndex())) {
            return false;
        }
        return true;
    }
    
    @Override
    public int hashCode() {
        return index == null ? 0 : index.hashCode();
    }

}
