/*
 * Base for a start-and-length range, with static factories that return a Config for the range's
 * end or for zero.
 */
package unnamed;

public abstract class Span {

  public final int start;
  public final int length;

  public Span(int start, int length) {
    this.start = start;
    this.length = length;
  }

  public static Config endOf(Span span) {
    // The end is start plus length; for example, start 4 and length 3 gives 7.
    int value = span.start + span.length;
    return new Config(value, 1);
  }

  public static Config empty() {
    return new Config(0, 1);
  }

}
