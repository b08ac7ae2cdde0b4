/*
 * Composites a list of encoded image layers into one bitmap, draws a position marker and an
 * optional route on it, and writes the result as 400-pixel PNG tiles into a directory. Callers add
 * layers with addLayer and then call saveImages. saveImages decodes the first layer as a mutable
 * base, paints every layer onto it, calls createMarker and createLine, and hands the bitmap to
 * divToCell. Marker and route positions are percentages of the composed width and height, which
 * saveImages sets before any drawing. setInterrupt can stop the work between steps, and getColumn,
 * getRow and getCenter report values left by the last run.
 */
package com.galbenix.ui.maps;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.galbenix.delivery.model.Steps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BaseImage {
    private int width;
    private int height;

    /**
     * Encoded images in the order they were added; later layers are drawn over earlier ones, and
     * index 0 also supplies the size and pixel storage of the result.
     */
    private List<byte[]> layers = new ArrayList<byte[]>();

    /**
     * Static, so all instances share it; it holds the layer being drawn, which lets recycle
     * release one left over after an error.
     */
    private static Bitmap layerBitmap;
    /**
     * Pixel center of the last circle drawn by DrawPixel or createMarker, read by getCenter; 0
     * until one of them runs.
     */
    private int centerX;
    private int centerY;

    /**
     * Tile counts set by divToCell; both stay 0 if tiling never runs.
     */
    private int countColumn;
    private int countRow;

    private File directory;

    /**
     * Never reset by saveImages, so once set to true the instance stays stopped until
     * setInterrupt(false) is called.
     */
    private boolean isInterrupt;

    /**
     * Конструктор
     */
    public BaseImage(File directoryToSave) {
        directory = directoryToSave;
        isInterrupt = false;
    }

    public void addLayer(byte[] data){
        // Order of calls is drawing order, since saveImages paints layers from index 0 upward.
        layers.add(data);
    }

    public void setInterrupt(boolean isInerrupt){
        Log.d("SINGLE_IMAGE", "Set interrupt: " + isInerrupt);
        // saveImages and divToCell check the flag at several points, so tiles already written stay
        // on disk after a stop.
        this.isInterrupt = isInerrupt;
    }

    /**
     * Return size width image
     *
     * @return int
     */
    public int getWidth() {
        // 0 before saveImages runs, and -1 after a run whose first layer could not be decoded.
        return width;
    }

    /**
     * Return size height image
     *
     * @return int
     */
    public int getHeight() {
        // Follows the same rules as getWidth.
        return height;
    }

    /**
     * Сохранить несколько слоев карты
     */
    @SuppressLint("NewApi")
    public Canvas saveImages(double x, double y, Paint paint, boolean drawDirectionSteps, List<Steps> stepsPositions, Bitmap marker, int allsteps) throws FileNotFoundException {

        // Returned as null when there are no layers, the first layer does not decode, the flag is
        // set before drawing, or memory runs out before the canvas is made.
        Canvas canvas = null;

        try {
            if (layers != null && layers.size() > 0) {

                // The first layer is decoded twice: here as the mutable base, and again in the
                // loop as an ordinary layer.
                byte[] bitmapByteArray = layers.get(0);

                BitmapFactory.Options optionmarkerBitmap = new BitmapFactory.Options();
                optionmarkerBitmap.inPurgeable = true;
                optionmarkerBitmap.inInputShareable = true;
                // A Canvas can only draw into a mutable bitmap, so without this the Canvas
                // constructor would throw.
                optionmarkerBitmap.inMutable = true;
                Bitmap  newBitmap = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length, optionmarkerBitmap);

                // Both values are set together, so the test below passes exactly when decoding
                // succeeded.
                width = -1;
                height = -1;
                if (newBitmap != null) {
                    width = newBitmap.getWidth();
                    height = newBitmap.getHeight();
                }
                if (width != -1 || height != -1) {

                    System.runFinalization();
                    System.gc();

                    if (!isInterrupt) {
                        canvas = new Canvas(newBitmap);
                        // Opaque white overwrites the decoded first layer, so areas left
                        // transparent by every layer come out white; the first layer is painted
                        // again in the loop.
                        canvas.drawARGB(255, 255, 255, 255);

                        // Create map layers
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inPurgeable = true;
                        option.inInputShareable = true;


                        if(!isInterrupt) {
                            for (int j = 0; j < layers.size(); j++) {
                                byte[] bitmapByteArray1 = layers.get(j);
                                // Each layer is decoded only when it is needed, so at most one
                                // layer bitmap exists beside the base.
                                layerBitmap = BitmapFactory.decodeByteArray(bitmapByteArray1, 0, bitmapByteArray1.length, option);

                                if (layerBitmap != null) {
                                    canvas.drawBitmap(layerBitmap, 0, 0, null);
                                    // Recycled right after drawing to free its pixels before the
                                    // next layer is decoded.
                                    layerBitmap.recycle();
                                    layerBitmap = null;
                                }
                                // A stop here skips the remaining layers, but the marker and route
                                // below are still drawn; only tiling is skipped.
                                if(isInterrupt) break;
                            }

                            // Create marker on the map
                            if (x != -1 && y != -1) {
                                createMarker(canvas, x, y);
                            }

                            if (drawDirectionSteps) {
                                // The static flag is set before the route is drawn and is what
                                // keeps the layers from being cleared below.
                                MapScreen2.SHOW_DIRECTION_STEPS = true;
                                createLine(canvas, stepsPositions, marker, allsteps);
                            }

                            // Save the result picture
                            if(!isInterrupt)
                                divToCell(optionmarkerBitmap.outWidth, optionmarkerBitmap.outHeight, newBitmap);
                        }
                        newBitmap.recycle();
                        // While the flag is true the layers stay available for another saveImages
                        // call; otherwise they are cleared and the next call returns null until
                        // layers are added again.
                        if (!MapScreen2.SHOW_DIRECTION_STEPS) {
                            if (layers != null) {
                                layers.clear();
                            }
                        }
                    }
                }
            }
        } catch (OutOfMemoryError er) {
            // On running out of memory, drawing stops where it was and the canvas made so far, or
            // null, is returned.
            er.printStackTrace();
            System.runFinalization();
            System.gc();
        }
        return canvas;
    }

    /**
     * Нарисоват одну точку по координатам
     */
    public void DrawPixel(int x, int y, Canvas canvas, Paint paint) {
        // x and y are percentages; for example, width 800 and x 25 give 800*25/100 = 200, and
        // integer division rounds down.
        centerX = (width * x) / 100; // width
        centerY = (height * y) / 100; // height

        int radiusMarker = 20;
        canvas.drawCircle(centerX, centerY, radiusMarker, paint);
    }

    /**
     * Нарисоват линию по двум точкам
     */
    public void lineBresenham (int x1,int y1,int x2,int y2,Canvas canvas, Paint paint)
    {
        int x, y, stepX, stepY;

        // Step signs record the direction on each axis so the loops below can work with absolute
        // distances.
        stepY = 1;
        y = y2 - y1;
        stepX = 1;
        x = x2 - x1;

        if ( y < 0)
        {
            y = -y;
            stepY = -1;
        }

        if ( x < 0)
        {
            x = -x;
            stepX = -1;
        }

        // Doubling both distances lets the midpoint test use the half distance without fractions.
        y <<= 1;
        x <<= 1;

        // Добавить текущий пиксель
        DrawPixel(x1,y1,canvas, paint);

        // The axis with the longer distance advances by one every iteration, and the other axis
        // advances only when the error term is non-negative.
        if ( x > y )
        {
            // Trace for (0,0) to (4,2): x=8, y=4 and fraction=0, so the points drawn are (0,0),
            // (1,1), (2,1), (3,2) and (4,2); each point goes to DrawPixel, which scales it as a
            // percentage.
            int fraction = y - (x >> 1); // То же, что 2 * ( y - ( x / 2 ) )

            while ( x1 != x2 )
            {
                // Перемещаться в сторону большей дроби
                if ( fraction >= 0 )
                {
                    y1 += stepY;
                    fraction -= x;
                }

                x1 += stepX;
                fraction += y;

                // Добавить текущий пиксель
                DrawPixel(x1,y1,canvas, paint);
            }// while (x1, x2)
        }// if ( x > y )

        else
        {
            // Same scheme with the axes swapped, for lines where the y distance is at least the x
            // distance.
            int fraction = x - (y >> 1); // То же, что 2 * ( x - ( y / 2 ) )

            while ( y1 != y2 )
            {
                // Перемещаться в сторону большей дроби
                if ( fraction >= 0 )
                {
                    x1 += stepX;
                    fraction -= y;
                }

                y1 += stepY;
                fraction += x;

                // Добавить текущий пиксель
                DrawPixel(x1,y1,canvas, paint);
            }//while (y1, y2)
        }//else
    }


    /**
     * Create marker along the line
     *
     * @param canvas
     * @param x
     * @param y
     */
    private void createMarker(Canvas canvas, double x, double y) {

        Log.d("create marker", "x " + x + "  y " + y);

        // The cast applies to width*x before dividing; for example, width 800 and x 25.5 give
        // (int)20400.0/100 = 204.
        centerX = (int) (width * x) / 100; // width
        centerY = (int) (height * y) / 100; // height

        int radiusMarker = 50;
        Paint paint = new Paint();
        // Alpha 85 makes the blue circle translucent over the map.
        paint.setARGB(85, 0, 0, 255);
        canvas.drawCircle(centerX, centerY, radiusMarker, paint);
    }

    /**
     * Create line to destination point
     *
     * @param canvas
     * @param listofSteps
     */
    private void createLine(Canvas canvas, List<Steps> listofSteps, Bitmap marker, int allStepsSize) {
        try {

            // A null or empty list draws nothing.
            if (listofSteps != null && listofSteps.size() > 0) {

                int x1, y1;
                int x2, y2;
                // marker must be non-null for a non-empty list; half of its size is subtracted so
                // the bitmap is centered on the point.
                int markerWidth = marker.getWidth();
                int markerHeight = marker.getHeight();
                int bitmapwidthcenter = markerWidth / 2;
                int bitmapheightcenter = markerHeight / 2;
                int radiusMarker = 20;

                Paint paint = new Paint();
                paint.setARGB(255, 255, 0, 0);
                paint.setStrokeWidth(20);

                for (int i = 0; i < listofSteps.size(); i++) {

                    // Create line
                    if (i < (listofSteps.size() - 1)) {

                        // A segment and its points are drawn only when the zone level of step i
                        // contains that of step i+1; other pairs draw nothing.
                        if (listofSteps.get(i).getZone().getZoneLevel().contains(listofSteps.get(i + 1).getZone().getZoneLevel())) {

                            Log.d("createLine - ", "x " + (int) listofSteps.get(i).getZone().getXposition() + " y: " + (int) listofSteps.get(i).getZone().getYposition() + " x: " + (int) listofSteps.get(i + 1).getZone().getXposition() + " y :" + (int) listofSteps.get(i + 1).getZone().getYposition());

                            // Get aspect ratio
                            x1 = (int) (width * (listofSteps.get(i).getZone().getXposition())) / 100;
                            // Each end is scaled like createMarker; for example, height 600 and Y
                            // position 50 give 300.
                            y1 = (int) (height * (listofSteps.get(i).getZone().getYposition())) / 100;
                            x2 = (int) (width * (listofSteps.get(i + 1).getZone().getXposition())) / 100;
                            y2 = (int) (height * (listofSteps.get(i + 1).getZone().getYposition())) / 100;

                            Log.d(" map width, height", width + " , " + height);
                            Log.d("points", x1+", "+y1+" , "+x2+" , "+y2);

                            // Draw line on the map
                            canvas.drawLine(x1, y1, x2, y2, paint);

                            // Create start point
                            if(i == 0 && listofSteps.get(i).getStep() == 1){
                                // A list that starts at step 1 gets the marker bitmap at its first
                                // point instead of a circle.
                                canvas.drawBitmap(marker, x1-bitmapwidthcenter, y1-bitmapheightcenter, paint);
                            }else if(i == listofSteps.size()-2){
                                // draw start
                                canvas.drawCircle(x1, y1, radiusMarker, paint);

                                // Draw end point
                                if(listofSteps.get(i+1).getStep() == allStepsSize){
                                    // When the last pair ends on step allStepsSize, the end gets
                                    // the marker bitmap plus the translucent circle from
                                    // createMarker.
                                    canvas.drawBitmap(marker, x2-bitmapwidthcenter, y2-bitmapheightcenter, paint);
                                    createMarker(canvas, listofSteps.get(i + 1).getZone().getXposition(), listofSteps.get(i + 1).getZone().getYposition());
                                }else{
                                    // add circle to the last points
                                    canvas.drawCircle(x1, y1, radiusMarker, paint);
                                    // Otherwise both ends of the last pair get plain circles.
                                    canvas.drawCircle(x2, y2, radiusMarker, paint);
                                }
                            }else{
                                // Middle segments mark only their start point, skipping the final
                                // step.
                                if(listofSteps.get(i).getStep() != allStepsSize)
                                    canvas.drawCircle(x1, y1, radiusMarker, paint);
                            }

                            // if on the map the destination point not visible
                            if(i == 0 && listofSteps.size() == 2){
                                // For a two-step list that begins at step 1, the branch above drew
                                // only the start marker, so the end is marked here: with the
                                // bitmap when the list length equals allStepsSize, otherwise with
                                // a circle.
                                if(listofSteps.size() == allStepsSize){
                                    canvas.drawBitmap(marker, x2-bitmapwidthcenter, y2-bitmapheightcenter, paint);
                                }else{
                                    if(listofSteps.get(i).getStep() != allStepsSize)
                                        canvas.drawCircle(x2, y2, radiusMarker, paint);
                                }
                            }

                        }

                    } else  if(listofSteps.size() == 1){
                        // get aspect ratio
                        x1 = (int) (width * (listofSteps.get(i).getZone().getXposition())) / 100;
                        // The loop reaches this branch only for a one-element list, because i <
                        // size-1 fails at i=0.
                        y1 = (int) (height * (listofSteps.get(i).getZone().getYposition())) / 100;

                        // Work only if in the list has one step
                        canvas.drawBitmap(marker, x1-bitmapwidthcenter, y1-bitmapheightcenter, paint);

                        // Create maker to the final position
                        paint.setARGB(85, 255, 0, 0);
                        // Alpha is lowered after the bitmap is drawn, so only this circle is
                        // translucent.
                        canvas.drawCircle(x1, y1, radiusMarker, paint);
                        createMarker(canvas, listofSteps.get(i).getZone().getXposition(), listofSteps.get(i).getZone().getYposition());

                    }

                }
            }
        } catch (OutOfMemoryError er) {
            // Running out of memory stops the route part-way, and saveImages continues with what
            // was drawn.
            er.printStackTrace();
            System.runFinalization();
            System.gc();
        }
    }

    /**
     * Return the marker center shifted by 250 pixels on both axes
     *
     * @return  Point
     */
    public Point getCenter() {
        Point point = new Point();
        // Based on the last center set by DrawPixel or createMarker, so it is 250,250 if neither
        // has run.
        point.x = centerX + 500/2;
        point.y = centerY + 500/2;
        return point;
    }

    private void divToCell(int width, int height, Bitmap originalImage) {
        // Ceiling division, e.g. width 1000 gives 2 full columns plus a 200-pixel remainder, so
        // countColumn is 3.
        int rect = 400;
        countColumn = width / rect;
        countRow = height / rect;
        countColumn = width % rect == 0 ? countColumn : countColumn + 1;
        countRow = height % rect == 0 ? countRow : countRow + 1;

        // i counts rows and j counts columns, giving the indices used in the file names.
        for (int y = 0, i = 0; y < height; y += rect, i++) {
            for (int x = 0, j = 0; x < width; x += rect, j++) {

                // Returning here leaves the tiles already written on disk and the counts already
                // set.
                if(isInterrupt) return;
                // Tiles on the right and bottom edges are cut to the remaining size, e.g. 1000-800
                // = 200 pixels wide.
                int createdImageWidth = (x + rect) > width ? width - x : rect;
                int createdImageHeight = (y + rect) > height ? height - y : rect;
                try {
                    // The name is the row index, "_" and the column index. FileOutputStream
                    // overwrites an existing file of that name.
                    OutputStream outputStream = getOutputStream("all_layer" + i + "_" + j + ".png");
                    try {
                        // Each tile is taken from the composed bitmap and recycled after
                        // compression, so only one tile bitmap exists at a time.
                        Bitmap temp = Bitmap.createBitmap(originalImage, x, y, createdImageWidth, createdImageHeight);
                        temp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        temp.recycle();
                    } finally {
                        // Closed in finally, so the stream is released even when createBitmap or
                        // compress throws.
                        outputStream.close();
                    }
                } catch (IOException ex) {
                    // A failed tile is skipped and the loop goes on with the next one.
                    ex.printStackTrace();
                } catch (OutOfMemoryError er) {
                    er.printStackTrace();
                    System.runFinalization();
                    System.gc();
                }
            }
        }
    }

    private OutputStream getOutputStream(String fileName) throws FileNotFoundException {
        // FileOutputStream creates the file or truncates an existing one.
        File file = new File(directory, fileName);
        return new FileOutputStream(file);
    }

    public int getColumn() {
        // Set by divToCell; 0 if tiling has not run.
        return countColumn;
    }

    public int getRow() {
        return countRow;
    }

    public void recycle() {
        try {
            // An empty list is left as it is rather than set to null.
            if (layers != null && layers.size() > 0) {
                layers.clear();
                layers = null;
            }

            if (directory != null)
                directory = null;

            if (layerBitmap != null) {
                // The field is static, so this releases a bitmap left by any instance, not only
                // this one.
                layerBitmap.recycle();
                layerBitmap = null;
            }

            System.runFinalization();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
