package com.selrara.fiinote.editor.filter;

/**
 * Symmetric convolution kernel: weights hold the centre then one side, so the full window is
 * 2*size-1 points.
 */
public final class SmoothingKernel {

  protected final KernelType kernelType;
  protected final int size;
  protected final float[] weights;

  /**
   * Constructs a smoothing kernel object.
   * @param kernelType The {@link KernelType} for this kernel.
   * @param weights The array of kernel weights. The length of this array determines the radius of
   *     the kernel.
   */
  private SmoothingKernel(final KernelType kernelType, final float[] weights) {
    this.kernelType = kernelType;
    size = weights.length;
    this.weights = weights;

    // Normalize the weights so they total to 1.
    float weightSum = weights[0];
    for (int index = 1; index < size; index++) {
      weightSum += weights[index] * 2f;
    }
    final float normalizer = 1f / weightSum;
    for (int index = 0; index < size; index++) {
      // Scales the passed array in place, so the stored weights are the normalized ones.
      this.weights[index] *= normalizer;
    }
  }

  /**
   * Order must match KernelType, since forType indexes by ordinal.
   */
  public static final SmoothingKernel[] KERNELS = {
      new SmoothingKernel(KernelType.KERNEL_NONE, new float[] { 1 }),
      // Gaussian distribution of weights.
      new SmoothingKernel(KernelType.KERNEL_GAUSSIAN_5, new float[] {
          0.5351392f, 0.19155316f, 0.035877228f }),
      new SmoothingKernel(KernelType.KERNEL_GAUSSIAN_11, new float[] {
          0.19795297f, 0.1733138f, 0.11814154f, 0.064504854f, 0.02902761f, 0.011035718f }),
      // Savitzky-Golay coefficients.
      new SmoothingKernel(KernelType.KERNEL_SAVITZKY_GOLAY_5, new float[] {
          17, 12, -3 }),
      new SmoothingKernel(KernelType.KERNEL_SAVITZKY_GOLAY_11, new float[] {
          89, 84, 69, 44, 9, -36 })
    };

  /**
   * Returns the {@link SmoothingKernel} for the given {@link KernelType}.
   */
  public static SmoothingKernel forType(final KernelType type) {
    return KERNELS[type.ordinal()];
  }

  /**
   * Applies the smoothing kernel filter via convolution to the supplied array of points, in place.
   * @param points The interleaved x/y coordinates of the input points.
   * @param count The number of valid coordinates in the array (two per point).
   */
  public void smooth(float[] points, int count) {
	if (kernelType == KernelType.KERNEL_NONE) {
	  return;
	}
	// From here count is the number of points, not floats.
	count /= 2;
	// Make a copy instead of filtering in-place.
	final float[] input = points.clone();
	final float[] weights = this.weights;
	final int last = size - 1;
	// Points before speedupMin keep their input values; from last up to count-size the full window
	// stays inside the array.
	final int speedupMin = Math.min(last, count / 2);
	final int speedupMax = Math.max(count - size, count / 2);
	for (int axis = 0; axis < 2; axis++) {
	  for (int index = speedupMin; index < speedupMax; index++) {
		float value = input[index * 2 + axis] * weights[0];
		for (int mirror = 1; mirror < size; mirror++) {
		  value += (input[(index - mirror) * 2 + axis] +
				  input[(index + mirror) * 2 + axis]) * weights[mirror];
		}
		points[index * 2 + axis] = value;
	  }
	  // Tail points use only as many neighbours as remain to the right, mirrored on the left, and
	  // divide by the weight actually used; the final point keeps its value.
	  for (int index = speedupMax; index < count; index++) {
		float totalWeight = weights[0];
		float value = input[index * 2 + axis] * weights[0];
		// When near edge, we need to reduce the weight since the weights don't fall off to 0, and we
		// need the total kernel weights to always add up to 1 at the edges.
		for (int mirror = 1; mirror < count - index; mirror++) {
		  value += (input[(index - mirror) * 2 + axis] +
				  input[(index + mirror) * 2 + axis]) * weights[mirror];
		  totalWeight += weights[mirror] * 2f;
		}
		points[index * 2 + axis] = (value / totalWeight);
	  }
	}
  }
}
