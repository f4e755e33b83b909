package mobi.minoto.zonawifi;

/** Top level class for the AndroidManifest.xml file. */
public final class Manifest {

  /**
   * Names must match the permissions declared in the app manifest.
   */
  public static final class permission {
	/**
       * Permission to access Google Maps.
       */
      public static final String MAPS_RECEIVE = "mobi.minoto.zonawifi.permission.MAPS_RECEIVE";

      public static final String C2D_MESSAGE = "mobi.minoto.zonawifi.permission.C2D_MESSAGE";

}
}
