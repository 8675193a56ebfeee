/*
 * Interpolates two matrices entry by entry, reusing two nine-float buffers and one result Matrix,
 * so each returned Matrix is overwritten by the next call.
 */
package animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public final class MatrixEvaluator implements TypeEvaluator<Matrix> {
	public final float[] startValues;

    public final float[] endValues;

	public final Matrix resultMatrix;

	public MatrixEvaluator() {
        startValues = new float[9];
        endValues = new float[9];
        resultMatrix = new Matrix();
    }

	@Override
	public final Matrix evaluate(float f, Matrix matrix, Matrix matrix1) {
		float af[] = startValues;
		matrix.getValues(af);
		float af1[] = endValues;
		matrix1.getValues(af1);
		for(int i = 0; i < 9; i++) {
			float f1 = af1[i];
			float f2 = af[i];
			// Linear blend written back into the end buffer; start 2, end 10, f 0.25 gives 4.
			af1[i] = f2 + (f1 - f2) * f;
		}

		Matrix matrix2 = resultMatrix;
		matrix2.setValues(af1);
		return matrix2;
	}
}
