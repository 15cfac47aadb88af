package aio.yftx.library.adapter.entity;

/**
 * Marks a bean that is shown as a row of an adapter.
 */
public interface AdapterItem {
}
