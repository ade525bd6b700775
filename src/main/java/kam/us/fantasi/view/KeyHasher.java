package kam.us.fantasi.view;

/**
 * The activation code of a device id: six digits computed from every character of the id.
 */
public final class KeyHasher {

   public static String hash(String id) {
      long h = 5381;
      for (int i = 0; i < id.length(); i++)
         h = (h * 33 + id.charAt(i) * 7919) % 1000003;
      // 1000000 + h % 1000000 has seven digits; the last six are the code, leading zeros kept.
      return Long.toString(1000000 + h % 1000000).substring(1);
   }
}
