package unnamed;

/**
 * Represents a version number (major then minor).
 */
public final class Version
{
    /** Creates a version object. */
    public Version(byte major, byte minor)
    {
        // initializes the version
        this.setVersion(major, minor);
    }

    /**
     * Each part must fit inside a byte; setVersion then rejects a negative one.
     */
    public Version(int major, int minor)
    {
        Constrained.checkByteRange(major, "major");
        Constrained.checkByteRange(minor, "minor");
        this.setVersion (
            (byte) major,
            (byte) minor);
    }

    /**
     * Negative bytes are rejected, so a major or minor part can only be 0 to 127.
     */
    private void setVersion(
        byte major,
        byte minor)
    {
        // sets both the major and minor members
        Constrained.checkNotNegative(major, "major");
        Constrained.checkNotNegative(minor, "minor");
        this.major = major;
        this.minor = minor;
    }

    public final byte getMajor()
    {
        return this.major;
    }

    public final byte getMinor()
    {
        return this.minor;
    }

    /**
     * Compares two version objects. Versions are equal if both the major and
     * minor parts are the same.
     * 
     * @param otherObject The object to compare this version to.
     */
    public final boolean equals(Object otherObject)
    {
        if (otherObject == null) return false;
        // Compares exact classes; the class is final, so this is the same as an instanceof test
        // apart from null, which is handled above.
        if (otherObject.getClass() == this.getClass())
        {
            Version other = (Version)otherObject;
            Constrained.checkNotNull(other, "other");
            // tests the major version number, then the minor one
            int result = other.major != this.major ?
                other.major - this.major :
                other.minor - this.minor;
            // The sign of the difference is not used; only a result of zero, meaning both parts
            // match, counts as equal.
            return (result == 0);
        }
        return false;
    }

    /** Returns a string representation of a version object. */
    public final String toString()
    {
        // returns the major and minor versions separated by a dot
        return new StringBuffer(String.valueOf(this.major))
            .append(".")
            .append(this.minor)
            .toString();
    }

    /** Equal versions have equal hash codes: both parts, as equals compares them. */
    public final int hashCode()
    {
        return (this.major << 8) | this.minor;
    }

    private byte major;
    private byte minor;
}
