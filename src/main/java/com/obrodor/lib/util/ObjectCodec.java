/*
 * Turns a Serializable object into a string of letters and back again, using Java serialization
 * and two letters per byte.
 */
package com.obrodor.lib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCodec {
	
	public static String serialize(Serializable object) throws Exception {
		if (object == null)
			return "";
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(object);
		oos.close();
		byte[] bytes = baos.toByteArray();
		return toHex(bytes);
	}
	
	public static Object deserialize(String hex) throws Exception {
		if (hex == null || hex.length() == 0)
			return null;
		
		ByteArrayInputStream bais = new ByteArrayInputStream(fromHex(hex));
		ObjectInputStream ois = new ObjectInputStream(bais);
		return ois.readObject();
	}
	
	public static String toHex(byte bytes[]) {

        StringBuffer retString = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            // Each byte becomes two letters from 'a' to 'p', high nibble first, and the mask after
            // the shift drops sign extension. Example: byte 0xF0 gives 'p' then 'a', and 0x3C
            // gives 'd' then 'm'.
            retString.append((char) (((bytes[i] >> 4) & 0xF) + 'a')).append((char) ((bytes[i] & 0xF) + 'a'));
        }
        return retString.toString();
    }
	
	public static byte[] fromHex(String hexString) {

        // Reverses toHex. The input must have an even length and contain only 'a' to 'p'. Example:
        // "pa" gives (15 << 4) + 0 = 0xF0.
        byte[] retBytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i+=2) {
        	retBytes[i / 2] = (byte)((hexString.charAt(i) - 'a') << 4);
        	retBytes[i / 2] += (byte)(hexString.charAt(i + 1) - 'a');
        }
        return retBytes;
    }
}
