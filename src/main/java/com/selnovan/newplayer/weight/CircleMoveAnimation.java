/*
 * Moves a view once around a circle of the given radius over the animation's run, clockwise on
 * screen, starting and ending at the view's own position. applyTransformation turns the elapsed
 * fraction into a clock angle, and computeOffset turns that angle into an x/y offset from the
 * circle's centre. The result is then shifted up by radius, so the centre lies one radius above
 * the view.
 */
package com.selnovan.newplayer.weight;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class CircleMoveAnimation extends Animation {  
	 private int    radius;  
	    public CircleMoveAnimation(int radius) {  
	        this.radius=radius;  
	        
	    }  
	  
	    @Override  
	    protected void applyTransformation(float interpolatedTime, Transformation t) {  
	        //以一个view为例，他的起点是所在layout的左上角（0,0），  
	        //利用三角函数做圆周运动，以"手表指针为例，它的起点是12:00钟方向，  
	        //所以我们做translate动作的时候要把坐标系沿顺时针旋转90°, 那么原来的（0,0）就变到了（radius, 0）， 但是我们的view还是位于（0,0）  
	        //所以我们要把图片左上角调整到（radius, -radius）的位置。  
	        float angle=360*interpolatedTime+180;  
	        // Angle starts at 180 (six o'clock) and runs to 540, folded back here:
	        // interpolatedTime 0.25 gives 270 and a translation of (-radius, -radius), 0.5 gives
	        // 360 and (0, -2*radius), and 0.75 gives 450-360=90 and (radius, -radius).
	        if(angle>360)  
	            angle=angle-360;  
	        int[] point=computeOffset((int)angle, radius, 0, 0);  
	        t.getMatrix().setTranslate(point[0],  point[1]-radius);    
	    }    
	  
	    /** 
	     * 计算当前运动的坐标。 
	     *  @param angle 旋转的角度 
	     *  @param radius 旋转所围成的圆的半径 
	     *  @param offsetX 起始的x坐标，偏移量在此基础上累加。 
	     *  @param offsetY 起始的y坐标，理由同上。 
	     *  @return int[2] 下标0代表x坐标，下标为1的代表y坐标；角度为负时返回（0,0）。 
	     */  
	     public   int[] computeOffset(int angle, int radius, int offsetX, int offsetY) {  
	            // Angles are clock angles, 0 at twelve and growing clockwise, with y pointing
	            // down; each quadrant is first reduced to an angle below 90. Example: angle 60
	            // with radius 100 adds 86.6 to x and subtracts 50 from y, and the compound
	            // assignments truncate toward zero, giving (86, -50).
	            if (angle == 0) {  
	                offsetY -= radius;  
	            } else if (angle == 90) {  
	                offsetX += radius;  
	            } else if (angle == 180) {  
	                offsetY += radius;  
	            } else if (angle == 270) {  
	                offsetX -= radius;  
	            } else if (angle == 360) {  
	                offsetY -= radius;  
	            } else if (angle > 360) {  
	                offsetY -= radius;  
	            } else if (angle > 0 && angle < 90) {  
	                offsetX += radius * Math.sin(angle * Math.PI / 180);  
	                offsetY -= radius * Math.cos(angle * Math.PI / 180);  
	            } else if (angle > 90 && angle < 180) {  
	                angle = 180 - angle;  
	                offsetX += radius * Math.sin(angle * Math.PI / 180);  
	                offsetY += radius * Math.cos(angle * Math.PI / 180);  
	            } else if (angle > 180 && angle < 270) {  
	                angle = 270 - angle;  
	                offsetX -= radius * Math.cos(angle * Math.PI / 180);  
	                offsetY += radius * Math.sin(angle * Math.PI / 180);  
	            } else if (angle > 270 && angle < 360) {  
	                angle = 360 - angle;  
	                offsetX -= radius * Math.sin(angle * Math.PI / 180);  
	                offsetY -= radius * Math.cos(angle * Math.PI / 180);  
	            } else {  
	                offsetY = 0;  
	                offsetX = 0;  
	            }  
	            return new int[] { offsetX, offsetY };  
	        }  
	 
	 
}
