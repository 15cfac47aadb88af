package aio.yftx.library.tablayout.a;

/**
 * Told when a tab is selected ({@link #a}) or tapped again while selected ({@link #b}).
 */
public interface b {

    void a(int position);

    void b(int position);
}
