/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package peldetro.app.blocker.advance;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="peldetro.app.blocker.advance.permission.C2D_MESSAGE";
  }
}
