package unnamed;

/** A marker that LuckySdkFragment carries; it declares no members. */
public interface qk2 {
}
