/*
 * Value type wrapping a required encoding name; two instances are equal when their names are
 * equal.
 */
package app.encoding;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        // Rejecting null here lets equals and hashCode call methods on name without further
        // checks.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        Encoding other = (Encoding) o;
        String a = this.name;
        String b = other.name;

        return a.equals(b);
    }

    @Override
    public final int hashCode() {
        String a = this.name;
        // The name's hash is XORed with 1000003, so equal names always give equal hashes.
        int b = a.hashCode() ^ 1000003;
        return b;
    }

    @Override
    public final String toString() {
        return "Encoding{name=\"" + this.name + "\"}";
    }
}
