package app.cache.loader;

/**
 * Task that flushes buffered values into the listener's sink.
 */
class FlushTask implements Runnable {
  /**
   * Collector whose buffered values should be delivered to the sink.
   */
  final BatchingListener collector;

  /**
   * Creates a flush task for the provided collector.
   *
   * @param collector collector owning the buffers to flush
   */
  FlushTask(BatchingListener collector) {
    this.collector = collector;
  }

  /**
   * Delivers the collector's buffered values to its sink.
   */
  @Override
  public void run() {
    // Delivers only if a sink is still attached, since flushToSink takes and clears it.
    collector.flushToSink();
  }
}
