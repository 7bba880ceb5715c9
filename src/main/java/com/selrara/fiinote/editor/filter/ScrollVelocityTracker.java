package com.selrara.fiinote.editor.filter;


/**
 * Tracks finger scrolling velocity to use for natural flinging.
 */
public final class ScrollVelocityTracker {
    
    /**
     * Amount of position history to store.
     */
    private static final int HISTORY_SIZE = 20;
    
    /**
     * Ring buffers of recent data points.
     * The ring buffer cursor, "head", points to the most recent data point.
     */
    private final float[] xPositions = new float[HISTORY_SIZE];
    private final float[] yPositions = new float[HISTORY_SIZE];
    
    private final long[] timestamps = new long[HISTORY_SIZE];    
    
    /**
     * head is -1 when no samples are stored.
     */
    private int head = -1, velocityX, velocityY;
    
    /**
     * Only the first m entries are summed, because the arrays are HISTORY_SIZE long but hold fewer
     * points.
     */
    private static float dot(float[] a, float[] b, int m) {
        float r = 0;
        for (int i = 0; i < m; i++) {
            r += a[i] * b[i];
        }
        return r;
    }
    
    /**
     * Least-squares fit of displacement = w0 + w1*t + w2*t^2 using QR decomposition; w[1] is the
     * slope at t = 0, the newest sample. With t in seconds this gives pixels per second. order is
     * the number of coefficients.
     */
    private static float polyFit(float[] vlt, float[] displacement, int vltLen, int order) {
        
        float[][] A = new float[order][vltLen];
        float[][] Q = new float[order][vltLen];
        
        float[][] R = new float[order][order];
        float[] w = new float[vltLen];
        
        // Sample matrix A: 
        // A[j][i] == (time value at point i) ^ j
        for (int i = 0; i < vltLen; i++) {
             
            A[0][i] = 1;
            
            for (int j = 1; j < order; j++) {
                
                // Each row is the next power of t, computed from the row before it.
                A[j][i] = A[j - 1][i] * vlt[i]; 
                
            }
        }
        
        // Gram-Schmidt orthonormal base Q and upper-triangular matrix R
        // such that Q * R = A
        for (int i = 0; i < order; i++) {
            
            // Orthonormalize column i of A to the Q base
            System.arraycopy(A[i], 0, Q[i], 0, vltLen);
            
            for (int j = 0; j < i; j++) {   // sub-space projection
                
                float projectionLength = dot(Q[i], Q[j], vltLen);
                
                for (int k = 0; k < vltLen; k++) {
                    
                    Q[i][k] -= projectionLength * Q[j][k];
                    
                }
            }
            
            // normalize q vector
            
            float norm = 0;
            
            for (float qi : Q[i]) {
                
                norm += qi * qi;
                
            }
            
            norm = (float) Math.sqrt(norm);    // Warning: norm can be 0
            
            // A near-zero norm means this column depends on earlier ones, e.g. too few distinct
            // times; Float.MAX_VALUE tells the caller the fit failed.
            if (norm < 1e-6f) {
                
                return Float.MAX_VALUE;
                
            }
            
            float inverseNorm = 1.0f / norm;
            
            for (int j = 0; j < vltLen; j++) {
                
                Q[i][j] *= inverseNorm;
                
            }
            
            // calculate column i of R
            
            for (int j = 0; j < order; j++) {
                
                // R is upper-triangular, so entries below the diagonal are 0.
                R[i][j] = j < i ? 0 : dot(Q[i], A[j], vltLen);
                
            }
        }
        
        /**
         * Solve R * w = Q' * displacement
         * Solve for w vector
         */
        
        for (int i = order - 1; i >= 0; i--) {
        
            // Back substitution runs from the last row because R is upper-triangular.
            w[i] = dot(Q[i], displacement, vltLen);
            
            for (int j = order - 1; j > i; j--) {
            
                w[i] -= R[i][j] * w[j];
                
            }
            
            w[i] /= R[i][i];
        }
        return w[1];
    }
    
    /**
     * Clears all samples in the tracker.
     */
    public final void clear() {
        
        // A zero in the last slot stops the backward walk in computeVelocity at the wrap point,
        // because any timestamp above 100 ms lies more than 100 ms after it.
        timestamps[HISTORY_SIZE - 1] = 0L;
        
        head = -1;
        velocityX = velocityY = 0;
    }
    
    /**
     * Adds a position to the tracker at the specified time stamp. Samples no more than 1 ms after the previous one are ignored.
     * 
     * @param x incoming number of pixels on the x axis
     * @param y incoming number of pixels on the y axis
     * @param timeStamp time when the event was checked
     */
    public final void addMovement(float x, float y, long timeStamp) {
        
        // Samples within 1 ms of the previous one are dropped, so fitted times stay distinct.
        if (head == -1 || timeStamp - timestamps[head] > 1) {
            
            // Add data point to the data ring buffer.
            int index = ++head;
            // Wrap to the start of the ring buffer.
            if (head == HISTORY_SIZE) {
                index = 0;
                head = 0;
            }
            xPositions[index] = x;
            yPositions[index] = y;
            timestamps[index] = timeStamp;
        }
    }
    
    /**
     * Collects velocity samples within the HISTORY_SIZE constant and does a regression calculation to obtain the pixels per second velocity.
     * 
     * @param upperEdge the maximum flyout velocity
     */
    public final void computeVelocity(int upperEdge) {
        
        velocityX = 0;
        velocityY = 0;
        
        if (head != -1) {
        	
	        final float[] x = new float[HISTORY_SIZE];
	        final float[] y = new float[HISTORY_SIZE];
	        final float[] vlt = new float[HISTORY_SIZE];
	        
	        int cursor = head;
	        int length = 0;
	        
	        // Copy data points. Stop at maximum velocity window span.
	        
	        do {
	        	
	            long velocityTimeDelta = timestamps[head] - timestamps[cursor];
	            // Only samples up to 100 ms older than the newest are used.
	            if (velocityTimeDelta > 100) {
	                break;
	            }
	            x[length] = xPositions[cursor];
	            y[length] = yPositions[cursor];
	            // Times are negative seconds relative to the newest sample, e.g. 40 ms earlier
	            // gives -0.04.
	            vlt[length] = -velocityTimeDelta * 0.001f;
	            if (cursor == 0) {
	                cursor = HISTORY_SIZE;
	            }
	            cursor -= 1;
	        } while (++length < HISTORY_SIZE);
	        
	        // Least squares, you fit (you will fit fine!) ...
	        
	        if (length > 1) {
	            int order = 2;
	            // Two points fit a line and three or more fit a quadratic; polyFit takes order + 1
	            // coefficients.
	            if (order > length - 1) {
	                order = length - 1;
	            }
	            
	            // Calculate the velocity.
	            float velocity = polyFit(vlt, x, length, order + 1);
	            // If the x fit fails both velocities stay 0; if the y fit fails, x is reset as
	            // well.
	            if (velocity != Float.MAX_VALUE) {
	                // The cast truncates toward zero.
	                velocityX = (int) velocity;	                
	                velocity = polyFit(vlt, y, length, order + 1);
	                if (velocity == Float.MAX_VALUE) {
	                	velocityX = velocityY = 0; 
	                	
	                } else {
	                	
	                	velocityY = (int) velocity;
	                	
		                // Clamp to the maximum velocity.
		                if (velocityX > upperEdge) {
		                	velocityX = upperEdge;
		                } else if (velocityX < -upperEdge) {
		                	velocityX = -upperEdge;
		                }
		                if (velocityY > upperEdge) {
		                	velocityY = upperEdge;
		                } else if (velocityY < -upperEdge) {
		                	velocityY = -upperEdge;
		                }
	                }
	            }
	        }
        }
    }
    
    /**
     * Gets the X velocity computed by the last call to computeVelocity.
     * 
     * @return the current x velocity.
     */
    public final int getVelocityX() {
        return velocityX;
    }
    
    /**
     * Gets the Y velocity computed by the last call to computeVelocity.
     * 
     * @return the current Y velocity.
     */
    public final int getVelocityY() {
        return velocityY;
    }

}
