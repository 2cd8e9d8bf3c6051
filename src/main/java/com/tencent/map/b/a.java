package com.tencent.map.b;

public final class a
{
  private static a a_3 = null;
  
  private a() {}
  
  // Sums the character weights of the text and mixes the sum with its length.
  static int access$1400(a owner, String text)
  {
    int length = text.length();
    int sum = 0;
    for (int k = 0; k < length; k++) {
      sum += i.a(text.charAt(k));
    }
    // + binds tighter than ^, so this is ((length << 7) + length) ^ sum; a length of 2 gives 258 ^
    // sum.
    return (length << 7) + length ^ sum;
  }
  
  public static synchronized a a()
  {
    if (a_3 == null) {
      a_3 = new a();
    }
    return a_3;
  }
  
  public final boolean a(String key, String token)
  {
    boolean valid = false;
    if (i.a(key) && i.b(token) && new a$1(this, (byte)0).a(key, token))
    {
      // Checksum over the first 27 characters, compared with the check characters at 27 and 28.
      int crc = 0;
      for (int j = 0; j < 27; j++) {
        crc = i.b[(crc ^ i.a(token.charAt(j))) & 0xFF] ^ crc >> 8 & 0xFF;
      }
      // Bits 0 to 4 and bits 5 to 9 of crc each pick an index from 0 to 31 in i.a.
      if (token.charAt(27) == i.a.charAt(crc & 0x1F) && token.charAt(28) == i.a.charAt(crc >> 5 & 0x1F)) {
        valid = true;
      }
    }
    return valid;
  }
}
