package aio.yftx.library;

/**
 * The obfuscated name of {@link KeyValue}.
 */
public class a_2 extends KeyValue {

    public a_2(String key, String value) {
        super(key, value);
    }
}
