package LanveZo;

import java.util.UUID;

/**
 * A globally unique identifier, new for each instance; it prints in the 8-4-4-4-12 form.
 */
public final class Guid {

  private final UUID value = UUID.randomUUID();

  @Override
  public String toString() {
    return value.toString();
  }
}
