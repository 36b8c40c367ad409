package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordFilter;

/**
 * A {@code #RecordFilter} implementation that only accepts records that
 * start with the specified prefix.
 *
 */
public final class PrefixRecordFilter
    implements RecordFilter {

  /**
   * The bytes of the prefix this filter looks for.
   */
  private byte[] filterBytes = null;

  /**
   * Creates a new {@code PrefixRecordFilter} for the specified {@code
   * EntityType} and {@code EntityId}.
   *
   * @param entityType  the {@code EntityType} to look for.
   * @param entityId    the {@code EntityId} to look for or {@code null}.
   */
  public PrefixRecordFilter(EntityType entityType, EntityId entityId)
      throws IOException {
    super();
    boolean noKey = entityId == null;
    // Without a key, any id is encoded and the header is cut after the separator, so the filter
    // matches on protocol and type only.
    if (noKey) {
      entityId = new EntityId(123456L);
    }
    this.filterBytes =
        EntityEncoder.encodeHeader(EntityReader.protocolVersion, entityType,
            entityId);
    if (noKey) {
      int separatorPos = findSeparator(this.filterBytes);
      if (separatorPos >= 0) {
        // Keeps the two separator bytes "*T" themselves and drops what follows.
        this.filterBytes = ScreenLayout
            .truncateBytes(this.filterBytes, separatorPos + 2);
      }
    }
  }

  private static int findSeparator(byte[] bytes) {
    for (int i = 0, count = bytes.length; i < count - 1; i++) {
      // The first "*T" pair found is used. If none exists, the full header, id included, stays the
      // filter.
      if (bytes[i] == '*' && bytes[i + 1] == 'T') {
        return i;
      }
    }
    return -1;
  }

  /**
   * Returns {@code true} if and only if this filter accepts the specified
   * candidate.
   */
  public final boolean matches(byte[] candidate) {
    int filterLength = this.filterBytes.length;

    int candidateLength = candidate.length;

    int i = 0;

    for (; i < filterLength && i < candidateLength; i++) {
      if (this.filterBytes[i] != candidate[i]) {
        return false;
      }
    }

    // A candidate shorter than the prefix is rejected. An empty prefix accepts every record.
    if (i < filterLength) {
      return false;
    }

    return true;
  }
}
