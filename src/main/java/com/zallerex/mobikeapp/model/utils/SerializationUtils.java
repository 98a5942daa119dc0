package com.zallerex.mobikeapp.model.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

@Deprecated
public class SerializationUtils
{

	/**
	 * Serialize an object to a string of letters 'a'-'p', one per nibble.
	 * 
	 * @param object
	 *                the object for serialize
	 * @return serialized object to string
	 * @throws IOException
	 *                 If object not implements Serialize interface or some error
	 *                 occurred while reading / writing to streams
	 */
	@Deprecated
	public static String serialize(Serializable object) throws IOException
	{
		// Null becomes an empty string, and deserialize maps an empty string back to null.
		if (object == null)
		{
			return "";
		}

		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteStream);
			objectOutputStream.writeObject(object);
			objectOutputStream.close();

			byte[] bytes = byteStream.toByteArray();
			return toHex(bytes);

		}
		catch (Exception error)
		{
			// Every failure, including a non-serializable member, is wrapped as IOException.
			throw new IOException("Serialization error: " + error.getMessage(), error);
		}
	}

	/**
	 * Deserialize a string of letters 'a'-'p' to object.
	 * 
	 * @param input
	 *                the serialized object
	 * @return deserialized object from string
	 * @throws IOException
	 *                 If object not implements Serialize interface or some error
	 *                 occurred while reading / writing to streams
	 */
	@Deprecated
	public static Object deserialize(String input) throws IOException
	{
		// Null or empty input gives null instead of an error.
		if (input == null || input.length() == 0)
		{
			return null;
		}

		try
		{
			byte[] bytes = fromHex(input);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			ObjectInputStream objectInputStream = new ObjectInputStream(byteStream);
			return objectInputStream.readObject();
		}
		catch (Exception error)
		{
			throw new IOException("Deserialization error: " + error.getMessage(), error);
		}
	}

	/**
	 * Convert bytes to a string with one letter 'a'-'p' per nibble.
	 * 
	 * @param bytes
	 *                the bytes to be transformed
	 * @return the encoded string
	 */
	private static String toHex(byte[] bytes)
	{
		StringBuilder hexString = new StringBuilder();
		for (byte b : bytes)
		{
			// Each byte becomes two letters, high nibble first. 0x3C gives 'd' (3) then 'm' (12).
			hexString.append((char) (((b >> 4) & 0xF) + 'a'));
			hexString.append((char) (((b) & 0xF) + 'a'));
		}

		return hexString.toString();
	}

	/**
	 * Convert a string with one letter 'a'-'p' per nibble to bytes.
	 * 
	 * @param hex
	 *                the string to be transformed
	 * @return converted bytes
	 */
	private static byte[] fromHex(String hex)
	{
		// Expects an even length; an odd-length input makes charAt(i + 1) throw, which deserialize
		// wraps as IOException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2)
		{
			// Adding the low nibble to the shifted high nibble rebuilds the byte. "dm" gives 0x30
			// + 12 = 0x3C.
			bytes[i / 2] = (byte) ((hex.charAt(i) - 'a') << 4);
			bytes[i / 2] += hex.charAt(i + 1) - 'a';
		}
		return bytes;
	}

}
