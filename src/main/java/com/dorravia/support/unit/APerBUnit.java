package com.dorravia.support.unit;

/**
 * A ratio unit such as mL per m²: its factor is the ratio of the two factors, so conversions between
 * two APerBUnits convert both parts.
 */
public final class APerBUnit extends Unit {
    private final Unit unitA;
    private final Unit unitB;

    public APerBUnit(Unit unitA, Unit unitB) {
        super(unitA.getId() + "/" + unitB.getId(), unitA.getSymbol() + "/" + unitB.getSymbol(),
                unitA.getName() + "/" + unitB.getName(), unitA.getFactor() / unitB.getFactor());
        this.unitA = unitA;
        this.unitB = unitB;
    }

    public Unit getUnitA() {
        return unitA;
    }

    public Unit getUnitB() {
        return unitB;
    }

    /** Declared here too so that Kotlin callers may also call it as a method. */
    @Override
    public String getSymbol() {
        return super.getSymbol();
    }
}
