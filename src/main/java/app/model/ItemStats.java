/*
 * Immutable record of four count and total pairs, filled in by a builder whose add methods
 * accumulate. Calling addFirstCount(2) and then addFirstCount(3) leaves firstCount at 5. build
 * copies the current sums into a new ItemStats, so later adds on the builder don't change stats
 * already built. A pair that was never added to reads as count 0 and total 0.0.
 */
package app.model;

public final class ItemStats {
    public final double firstTotal;
    public final int firstCount;
    public final double secondTotal;
    public final int secondCount;
    public final double thirdTotal;
    public final int thirdCount;
    public final double fourthTotal;
    public final int fourthCount;

    private ItemStats(ItemStatsBuilder builder) {
        firstCount = builder.firstCount;
        secondCount = builder.secondCount;
        thirdCount = builder.thirdCount;
        fourthCount = builder.fourthCount;
        firstTotal = builder.firstTotal;
        secondTotal = builder.secondTotal;
        thirdTotal = builder.thirdTotal;
        fourthTotal = builder.fourthTotal;
    }

    public static final class ItemStatsBuilder {

        private int firstCount;
        private int secondCount;
        private int thirdCount;
        private int fourthCount;
        private double firstTotal;
        private double secondTotal;
        private double thirdTotal;
        private double fourthTotal;

        public ItemStats build() {
            return new ItemStats(this);
        }

        /**
         * Adds to the running count instead of replacing it; every add method in this builder
         * works the same way.
         */
        public void addFirstCount(int firstCount) {
            this.firstCount += firstCount;
        }

        public void addFirstTotal(double firstTotal) {
            this.firstTotal += firstTotal;
        }

        public void addSecondCount(int secondCount) {
            this.secondCount += secondCount;
        }

        public void addSecondTotal(double secondTotal) {
            this.secondTotal += secondTotal;
        }

        public void addThirdCount(int thirdCount) {
            this.thirdCount += thirdCount;
        }

        public void addThirdTotal(double thirdTotal) {
            this.thirdTotal += thirdTotal;
        }

        public void addFourthCount(int fourthCount) {
            this.fourthCount += fourthCount;
        }

        public void addFourthTotal(double fourthTotal) {
            this.fourthTotal += fourthTotal;
        }
    }

}
