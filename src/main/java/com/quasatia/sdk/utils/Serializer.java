/*
 * Turns objects into byte arrays and back with Java serialization. serialize needs an object graph
 * that is all Serializable, or it throws NotSerializableException. deserialize needs the stored
 * classes on the classpath, or it throws ClassNotFoundException.
 */
package com.quasatia.sdk.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Serializer {

	public static Object deserialize(byte[] array) throws IOException, ClassNotFoundException {
		
		ObjectInputStream 	ois 	= new ObjectInputStream(new ByteArrayInputStream(array));
		Object 				result 	= ois.readObject();
		ois.close();
		
		return result;
	}
	
	public static byte[] serialize(Object object) throws IOException {
		
		ByteArrayOutputStream 	baos 	= new ByteArrayOutputStream();
		ObjectOutputStream 		oos 	= new ObjectOutputStream(baos);
		
		oos.writeObject(object);
		// Closing the stream before toByteArray flushes its buffered data; without it the returned
		// array could be incomplete.
		oos.close();
		
		return baos.toByteArray();
	}
	
}
