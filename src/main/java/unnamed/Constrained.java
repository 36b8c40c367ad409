package unnamed;

/**
 * Holds a target entity type and a set of properties, and provides static
 * argument checking helpers.
 */
public class Constrained
{
    /** Creates a constrained for the given target type. */
    protected Constrained(EntityType targetType)
    {
        // properties attribute
        this.properties = null;

        // targetType attribute
        this.targetType = null;

        // initialization / validation of the targetType property
        Constrained.checkNotNull(targetType, "targetType");
        // Assigned only after the null check, so an instance made through this constructor never
        // has a null target type.
        this.targetType = targetType;
    }

    /**
     * The array is stored as given, not copied, so later changes by the caller are seen through
     * getProperties.
     */
    protected final void setProperties(EntityId[] properties)
    {
        this.properties = properties;
    }

    public final EntityId[] getProperties()
    {
        // May return null, since both constructors start with no properties until setProperties is
        // called.
        return this.properties;
    }

    public final EntityType getTargetType()
    {
        return this.targetType;
    }

    /** Static accessor for the target type of the given object. */
    static EntityType targetTypeOf(Constrained constrained)
    {
        // Reads the field directly, giving package code access to the target type; the argument
        // must not be null.
        return constrained.targetType;
    }

    /**
     * Leaves targetType null, unlike the protected constructor, so code using this form must not
     * assume a target type.
     */
    public Constrained()
    {
        // initializes the .properties attribute
        this.properties = null;
        // initializes the .targetType attribute
        this.targetType = null;
    }
    
    /**
     * Checks that the <code>value</code> argument is not null. The
     * <code>valueName</code> parameter is used to generate an error message.
     * 
     * @param value The value to check for <code>null</code>.
     * @param valueName The name of the value (used for error message).
     * @precondition <code>value != null</code>
     */
    public static void checkNotNull(
        Object value,
        String valueName)
    {
        // Only the name is used as the exception message, so the name should identify the argument
        // on its own.
        if (value == null) throw new IllegalArgumentException(valueName);
    }

    /**
     * Checks that the <code>string</code> argument is not empty. That includes
     * checking that the string is not null and that the string argument is not
     * of length zero. The <code>stringName</code> parameter is used to generate
     * an error message.
     * 
     * @param value The string to check for <code>null</code> or empty.
     * @param valueName The name of the value (used for error message).
     * @precondition <code>value != null && value.getLength() > 0</code>
     */
    public static void checkNotEmpty(
        String value,
        String valueName)
    {
        // checks that the string is not null
        Constrained.checkNotNull(value, valueName);
        // checks that the string is not empty
        if (value.length() == 0) throw new IllegalArgumentException(valueName);
    }

    /**
     * Checks that the <code>value</code> argument is an integer that fits
     * inside a byte ( >= -128 <= 127).
     * 
     * @param value The integer to check for valid byte range.
     * @param valueName The name of the value (used for error message)
     * @precondition <code>value >= -128 && value <= 127</code>
     */
    public static void checkByteRange(
        int value,
        String valueName)
    {
        // checks that the integer is within the byte range
        if (value > Byte.MAX_VALUE || value < Byte.MIN_VALUE)
        {
            // The error text lists the argument name as #0 and the rejected value as #1; for
            // example, 200 for "major" is rejected because it is above 127.
            throw new IllegalArgumentException(StringTemplate.format(
                "Value for argument #0 does not fit inside a byte (actual value: #1).",
                valueName,
                Integer.toString(value)));
        }
    }

    /**
     * Checks that the <code>value</code> argument is a positive integer ( >=
     * 0).
     * 
     * @param value The integer to check for valid range.
     * @param valueName The name of the value (used for error message).
     * @precondition <code>value >= 0</code>
     */
    public static void checkNotNegative(
        int value,
        String valueName)
    {
        // Zero passes; only values below zero are rejected.
        if (value < 0)
        {
            throw new IllegalArgumentException(StringTemplate.format(
                "Value for argument #0 must not be negative (actual value: #1).",
                valueName,
                Integer.toString(value)));
        }
    }

    /**
     * Checks that the <code>value</code> argument is not below
     * <code>lower</code>. The <code>upper</code> argument is not used; the
     * upper limit checked and reported is <code>Integer.MAX_VALUE</code>.
     * 
     * @param value The integer to check for inclusive range.
     * @param lower The lower possible value.
     * @param upper Not used.
     * @param valueName The name of the value (used for error message).
     * @precondition <code>value >= lower</code>
     */
    public static void checkInRange(
        int value,
        int lower,
        int upper,
        String valueName)
    {
        // checks that the integer is between the lower limit and Integer.MAX_VALUE
        if (value < lower || value > Integer.MAX_VALUE)
        {
            // A value above Integer.MAX_VALUE cannot exist in an int, so in practice only the
            // lower bound rejects anything; for example, a value of 3 with a lower bound of 5 is
            // rejected.
            throw new IllegalArgumentException(StringTemplate.format(
                "Value for argument #0 must be in the range [#2, #3] (actual value: #1).",
                valueName,
                Integer.toString(value),
                Integer.toString(lower),
                Integer.toString(Integer.MAX_VALUE)));
        }
    }

    private EntityId[] properties;
    private EntityType targetType;
}
