/*
 * Base for ASM request and response envelopes. It builds one Gson per instance, named by a class
 * in the client protocol package. When that Gson reads any JsonBase subtype, each Object-typed
 * field present in the JSON is read as that named class, not as Gson's generic map. Example: with
 * "GetInfoOut", the responseData field of a response is read as GetInfoOut.
 */
package com.dream.magic.fido.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * ASM 요청/응답 봉투의 기반. typeName 은 Object 형 필드(args, responseData)에 담긴 클래스의 이름
 * (client.asm.protocol 의 "RegisterIn", "GetInfoOut" ...) 이며, gson 은 그 필드를 그 클래스로 읽는다.
 */
public class JsonBase {

	private static final String PROTOCOL_PACKAGE = "com.dream.magic.fido.client.asm.protocol.";

	/**
	 * transient keeps Gson from serializing this field itself.
	 */
	protected transient Gson gson;

	public JsonBase(String typeName) {
		Class<?> type = null;
		if (typeName != null) {
			try {
				// An unknown type name leaves type null, and the factory then declines, so the
				// plain Gson behaviour applies.
				type = Class.forName(PROTOCOL_PACKAGE + typeName);
			} catch (ClassNotFoundException e) {
				type = null;
			}
		}
		final Class<?> dataType = type;
		gson = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
			@Override
			public <T> TypeAdapter<T> create(final Gson g, TypeToken<T> token) {
				// Returning null hands every non-JsonBase type back to Gson's normal adapters.
				if (dataType == null || !JsonBase.class.isAssignableFrom(token.getRawType())) {
					return null;
				}
				// The delegate skips this factory, so reading inside the adapter does not recurse
				// into it.
				final TypeAdapter<T> delegate = g.getDelegateAdapter(this, token);
				return new TypeAdapter<T>() {
					@Override
					public void write(JsonWriter out, T value) throws IOException {
						delegate.write(out, value);
					}

					@Override
					public T read(JsonReader in) throws IOException {
						// The whole tree is read first, so it can both build the object and
						// re-read the raw Object fields.
						JsonElement tree = g.getAdapter(JsonElement.class).read(in);
						T obj = delegate.fromJsonTree(tree);
						if (obj == null || !tree.isJsonObject()) {
							return obj;
						}
						JsonObject json = tree.getAsJsonObject();
						try {
							// Only fields declared on the runtime class are scanned, so Object
							// fields inherited from a superclass keep Gson's generic value.
							for (Field f : obj.getClass().getDeclaredFields()) {
								if (f.getType() == Object.class && !Modifier.isStatic(f.getModifiers()) && json.has(f.getName())) {
									f.setAccessible(true);
									// A field missing from the JSON keeps whatever the delegate
									// gave it.
									f.set(obj, g.fromJson(json.get(f.getName()), dataType));
								}
							}
						} catch (IllegalAccessException e) {
							throw new IOException(e);
						}
						return obj;
					}
				};
			}
		}).create();
	}
}
