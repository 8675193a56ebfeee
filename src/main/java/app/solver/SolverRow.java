/*
 * Data holder with two ObjectArrayList fields and a SolverVariable array.
 */
package app.solver;

import androidx.constraintlayout.solver.SolverVariable;

public final class SolverRow {
    public ObjectArrayList columns;
    public ObjectArrayList rows;
    public SolverVariable[] variables;
}
