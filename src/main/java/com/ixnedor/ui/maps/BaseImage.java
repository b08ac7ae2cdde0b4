/*
 * Composites a stack of encoded image layers into one mutable bitmap, optionally draws a location
 * marker or a route of steps on it, then cuts the result into 400-pixel PNG tiles in a directory.
 * Callers add layers with addLayer, then call saveImages, which decodes, draws and tiles in one
 * pass. That pass records the image size, tile counts and last marker center for getWidth,
 * getHeight, getRow, getColumn and getCenter. Positions passed to the drawing methods are
 * percentages of the image size, converted to pixels against the width and height set by
 * saveImages. The interrupt flag, set through setInterrupt, lets saveImages and the tiling stop
 * early.
 */
package com.ixnedor.ui.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.fashionoutletsofniagarafalls.R;
import com.galbenix.delivery.model.Steps;
import com.galbenix.delivery.service.AuxStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Used to draw on baseImage bitmap, show in canvas and separate it in many
 * cache files from this bitmap
 *
 */
public class BaseImage {

    /**
     * Subdirectory name under the storage directory that deleteFiles empties.
     */
    public static final String DIRECTORY_NAME = "Map";
    private static final String TAG = "SINGLE_IMAGE";
    // image width
    private int width;
    // image height
    private int height;
    // image layers
    private List<byte[]> layers = new ArrayList<>();
    // directory to save tile images
    private File directory;
    /**
     * Offset added to the marker center in getCenter; it is used nowhere else here.
     */
    private static final int BORDER_WIDTH = 250;
    private static final int BORDER_HEIGHT = 250;
    // count rows of the matrix
    private int countRow;
    // count columns of the matrix
    private int countColumn;
    // it flag shows exit or not
    private boolean isInterrupt;
    // x axes of marker
    private int centerX;
    // y axes of marker
    private int centerY;
    /**
     * Static, so one decoded layer is shared across all instances; saveImages recycles and clears
     * it after each draw, and recycle() of any instance releases whatever is left.
     */
    private static Bitmap layerBitmap;

    /**
     * The directory receives the tile PNGs; if files can't be created in it, each tile write
     * throws an IOException that divToCell logs.
     */
    public BaseImage(File directory) {
        this.directory = directory;
        isInterrupt = false;
    }

    /**
     * save bitmap layer in list
     *
     * @param layer
     */
    public void addLayer(byte[] layer) {
        // Index 0 is special: saveImages uses it to size the base image and also draws it again as
        // the first layer, and later entries are drawn on top in insertion order.
        layers.add(layer);
    }

    /**
     * change value of flag isInterrupt
     *
     * @param isInterrupt
     */
    public void setInterrupt(boolean isInterrupt) {
        Log.d(TAG, "Set interrupt: " + isInterrupt);
        // Read between steps by saveImages and before each tile in divToCell; a true value makes
        // them stop at their next check, not immediately.
        this.isInterrupt = isInterrupt;
    }


    /**
     * the width of image
     *
     * @return
     */
    public int getWidth() {
        return width;
    }

    /**
     * the height of image
     *
     * @return
     */
    public int getHeight() {
        return height;
    }

    /**
     * if not interrupted, decodes the first layer and creates the canvas on
     * which the other layers are drawn
     *
     * @param markerX      x axes of marker
     * @param markerY      y axes of marker
     * @param paint
     * @param drawdirection
     * @param steppositions
     * @param markerBitmap
     * @param allSteps
     * @throws FileNotFoundException
     */
    @SuppressLint("NewApi")
    public Canvas saveImages(double markerX, double markerY, Paint paint,
                             boolean drawdirection, List<Steps> steppositions, Bitmap markerBitmap, int allSteps)
            throws FileNotFoundException {
        // Stays null when there are no layers, the first layer can't be decoded, the flag is
        // already set, or decoding runs out of memory.
        Canvas bitmapCanvas = null;
        try {
            if (layers != null && layers.size() > 0) {
                byte[] temp = layers.get(0);
                Options options = new Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                // A Canvas can only wrap a mutable bitmap, so without this new Canvas(base) would
                // throw.
                options.inMutable = true;
                Bitmap base = BitmapFactory.decodeByteArray(temp, 0, temp.length, options);
                if (base != null) {
                    width = base.getWidth();
                    height = base.getHeight();
                    // Proceeds unless both dimensions are -1.
                    if (width != -1 || height != -1) {
                        if (!isInterrupt) {
                            bitmapCanvas = new Canvas(base);
                            // Fills the base with opaque white, so transparent parts of the layers
                            // show white; layer 0 itself is redrawn over it in the loop below.
                            bitmapCanvas.drawARGB(255, 255, 255, 255);
                            Options options1 = new Options();
                            options1.inPurgeable = true;
                            options1.inInputShareable = true;
                            options1.inMutable = true;

                            if (!isInterrupt) {
                                // Each layer is drawn at the origin without scaling, so layers
                                // larger than the first are clipped and smaller ones cover only
                                // the top-left part; layers that fail to decode are skipped.
                                for (int i = 0; i < layers.size(); i++) {
                                    byte[] b = layers.get(i);
                                    layerBitmap = BitmapFactory.decodeByteArray(b, 0, b.length,
                                            options1);

                                    if (layerBitmap != null) {
                                        bitmapCanvas.drawBitmap(layerBitmap, 0, 0, null);
                                        // Recycled right after drawing so only one layer's pixels
                                        // are held beside the base at a time.
                                        layerBitmap.recycle();
                                        layerBitmap = null;
                                    }
                                    if (isInterrupt) {
                                        break;
                                    }
                                }
                                // A plain marker needs both coordinates set (not -1), a bitmap,
                                // and no route; the coordinates are percentages, so 50,50 on a
                                // 1200x800 map puts the marker's bottom-left corner at 600,400.
                                if (markerX != -1 && markerY != -1 && markerBitmap != null && !drawdirection) {
                                    createBitmapMarker(bitmapCanvas, (float) markerX, (float) markerY, markerBitmap);
                                    Log.d(TAG, "<<<<Bitmap marker created in X:" + markerX + " Y:" + markerY + " BM: " + markerBitmap);
                                }
                                if (drawdirection) {
                                    // Setting this global also keeps the layers list from being
                                    // cleared below, so the same layers stay available for another
                                    // composite with a new route.
                                    MapScreen2.SHOW_DIRECTION_STEPS = true;
                                    // In route mode the pin at the marker position is always the
                                    // red pin resource, and markerBitmap is passed on to
                                    // createLine, which draws it only for a single-step route.
                                    createBitmapMarker(bitmapCanvas, (float) markerX, (float) markerY, BitmapFactory.decodeResource(MapScreen2.getmActivity().getResources(), R.drawable.car000_directory_map_pin_red));
                                    createLine(bitmapCanvas, steppositions, markerBitmap, allSteps);
                                }
                                // Tiling is skipped if an interrupt arrived during drawing;
                                // options.outWidth and outHeight are the dimensions recorded when
                                // the first layer was decoded, matching base.
                                if (!isInterrupt)
                                    divToCell(options.outWidth, options.outHeight, base);
                            }
                            // The base is recycled here, after its pixels have been written to
                            // tile files.
                            base.recycle();

                            // Layers are kept while route display is on so they can be composited
                            // again.
                            if (!MapScreen2.SHOW_DIRECTION_STEPS) {
                                if (layers != null) {
                                    layers.clear();
                                }
                            }
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding or drawing is logged, and the method returns
            // whatever canvas exists, possibly null.
            e.printStackTrace();
        }
        return bitmapCanvas;
    }

    /**
     * draw point in place correspond incoming parametr (x0,y0) persent operand
     * height and widht of bitmap
     *
     * @param x0
     * @param y0
     * @param bitmapCanvas
     * @param mPaint
     */
    public void DrawPixel(int x0, int y0, Canvas bitmapCanvas, Paint mPaint) {
        // x0 and y0 are percentages: on a 1000x600 image, 25,50 gives centerX 250 and centerY 300,
        // with integer division truncating; updating centerX/centerY makes getCenter report the
        // last drawn dot.
        centerX = width * x0 / 100;
        centerY = height * y0 / 100;
        int radiusMarker = 20;
        bitmapCanvas.drawCircle(centerX, centerY, radiusMarker, mPaint);

    }

    /**
     * draw the line between points
     */
    public void lineBresenham(int x0, int y0, int x1, int y1, Canvas bitmapCanvas, Paint mPaint) {

        // Bresenham's line in percentage units: each step advances one percent along the major
        // axis and draws a radius-20 dot there through DrawPixel, so the line is a chain of
        // circles.
        int dy = y1 - y0;
        int dx = x1 - x0;
        int stepx, stepy;
        if (dy < 0) {
            dy = -dy;
            stepy = -1;
        } else stepy = 1;
        if (dx < 0) {
            dx = -dx;
            stepx = -1;
        } else stepx = 1;
        // Doubling both deltas lets the error term start at half a step while staying an integer.
        dy <<= 1;
        dx <<= 1;
        DrawPixel(x0, y0, bitmapCanvas, mPaint);
        // Steps along x when the line is flatter, otherwise along y; for 0,0 to 4,2, dx becomes 8,
        // dy 4, fraction starts at 0, and dots fall at (0,0), (1,1), (2,1), (3,2), (4,2).
        if (dx > dy) {
            int fraction = dy - (dx >> 1);
            while (x0 != x1) {
                if (fraction >= 0) {
                    y0 += stepy;
                    fraction -= dx;
                }
                x0 += stepx;
                fraction += dy;
                DrawPixel(x0, y0, bitmapCanvas, mPaint);
            }
        } else {
            // Same scheme with the axes swapped; when dx equals dy this branch runs and moves
            // diagonally on every step.
            int fraction = dx - (dy >> 1);
            while (y0 != y1) {
                if (fraction >= 0) {
                    x0 += stepx;
                    fraction -= dy;
                }
                y0 += stepy;
                fraction += dx;

                DrawPixel(x0, y0, bitmapCanvas, mPaint);

            }
        }
    }

    private void createBitmapMarker(Canvas bitmapCanvas, double x, double y, Bitmap markerBitmap) {
        // Casts before dividing, so fractional percentages survive the multiply: width 1000 and x
        // 12.5 give 12500 / 100 = 125.
        centerX = (int) (width * x) / 100;
        centerY = (int) (height * y) / 100;
        if (markerBitmap != null) {

            // The bitmap's bottom-left corner lands on the point, so the image sits above and to
            // the right of it.
            bitmapCanvas.drawBitmap(markerBitmap, centerX, centerY - markerBitmap.getHeight(), null);
        }
    }

    /**
     * draw the place where it is saved x and y on bitmap of baseImage
     *
     * @param bitmapCanvas
     * @param x
     * @param y
     */
    private void createMarker(Canvas bitmapCanvas, double x, double y) {
        Log.d("create marker", "x " + x + "  y " + y);
        // Same percentage-to-pixel conversion as createBitmapMarker; the circle is a translucent
        // blue of radius 20.
        centerX = (int) (width * x) / 100;
        centerY = (int) (height * y) / 100;
        int radiusMarker = 20;
        Paint markerPaint = new Paint();
        markerPaint.setARGB(85, 0, 0, 255);
        bitmapCanvas.drawCircle(centerX, centerY, radiusMarker, markerPaint);

    }

    /**
     * create the line between the xposition and yposition at list steppositions
     * draw small circle on start and end of this line
     *
     * @param bitmapCanvas
     * @param listofSteps
     * @param markerBitmap
     * @param allStepsSize
     */
    private void createLine(Canvas bitmapCanvas, List<Steps> listofSteps,
                            Bitmap markerBitmap, int allStepsSize) {
        try {
            // Nothing is drawn unless there is at least one step and markerBitmap is non-null,
            // even for multi-step routes where the bitmap itself isn't drawn.
            if (listofSteps != null && listofSteps.size() > 0 && markerBitmap != null) {

                int bitmapwidthcenter = markerBitmap.getWidth() / 2;
                int bitmapheightcenter = markerBitmap.getHeight() / 2;

                int radiusMarker = 15;
                Paint mPaint = new Paint();
                mPaint.setARGB(255, 255, 115, 115);
                mPaint.setStrokeWidth(10);

                for (int i = 0; i < listofSteps.size(); i++) {
                    if (i < listofSteps.size() - 1) {
                        // A segment is drawn only when step i's zone level contains step i+1's, so
                        // legs that change level leave a gap in the route.
                        if (listofSteps.get(i).getZone().getZoneLevel().contains(listofSteps.get(i + 1).getZone().getZoneLevel())) {
                            Log.d("createLine - ", "x " + (int) listofSteps.get(i).getZone().getXposition() + " y: " + (int) listofSteps.get(i).getZone().getYposition() + " x: "
                                    + (int) listofSteps.get(i + 1).getZone().getXposition() + " y :" + (int) listofSteps.get(i + 1).getZone().getYposition());

                            // Zone positions are percentages of the map, converted to pixels like
                            // the markers.
                            int startX = (int) (width * listofSteps.get(i).getZone().getXposition()) / 100;
                            int startY = (int) (height * listofSteps.get(i).getZone().getYposition()) / 100;
                            int stopX = (int) (width * listofSteps.get(i + 1).getZone().getXposition()) / 100;
                            int stopY = (int) (height * listofSteps.get(i + 1).getZone().getYposition()) / 100;


                            Log.d(" map width, height", width + " , " + height);
                            Log.d("points", startX + ", " + startY + " , " + stopX + " , " + stopY);

                            bitmapCanvas.drawLine(startX, startY, stopX, stopY, mPaint);

                            // A start dot appears only when the list begins at step 1, and an end
                            // dot only on the last pair when it ends at step allStepsSize; because
                            // of the else, a two-step list starting at step 1 gets only the start
                            // dot.
                            if (i == 0 && listofSteps.get(i).getStep() == 1) {
                                bitmapCanvas.drawCircle(startX, startY, 5, mPaint);
                            } else if (i == listofSteps.size() - 2) {
                                if (listofSteps.get(i + 1).getStep() == allStepsSize) {

                                    bitmapCanvas.drawCircle(stopX, stopY, 5, mPaint);
                                }

                            }
                            if (i == 0 && listofSteps.size() == 2) {
                                if (listofSteps.size() == allStepsSize) {
                                }
                            }

                        }
                    } else if (listofSteps.size() == 1) {
                        // A one-step route draws markerBitmap centered on the point, a radius-15
                        // dot, and the blue createMarker circle, which also moves centerX/centerY
                        // to this point.
                        int startX = (int) (width * listofSteps.get(i).getZone().getXposition()) / 100;
                        int startY = (int) (height * listofSteps.get(i).getZone().getYposition()) / 100;

                        bitmapCanvas.drawBitmap(markerBitmap, startX - bitmapwidthcenter, startY - bitmapheightcenter, mPaint);
                        mPaint.setARGB(255, 255, 115, 115);
                        bitmapCanvas.drawCircle(startX, startY,
                                radiusMarker, mPaint);
                        createMarker(bitmapCanvas, listofSteps.get(i).getZone().getXposition(), listofSteps.get(i).getZone().getYposition());

                    }
                }
            }
        } catch (Exception er) {
            // Exceptions, such as one from a step whose zone is null, are logged, leaving the
            // segments already drawn in place.
            er.printStackTrace();
        }
    }

    /**
     * the center of the last drawn marker shifted by the border size
     *
     * @return
     */
    public Point getCenter() {
        // centerX/centerY hold whichever marker or dot was drawn last, in image pixels; the
        // 250-pixel borders are added to each.
        Point temp = new Point();
        temp.x = centerX + BORDER_WIDTH;
        temp.y = centerY + BORDER_HEIGHT;
        return temp;
    }

    /**
     * Divide width and height on value of constant 400 and make the row and
     * column of all small bitmap
     *
     * @param width
     * @param height
     * @param base
     */
    private void divToCell(int width, int height, Bitmap base) {
        // Tiles are 400 by 400 pixels and counts round up to include a partial edge tile: width
        // 1000 gives 2 full columns plus one 200-pixel column, so countColumn is 3.
        int offsetX = 400;
        int offsetY = 400;
        int currentRow = 0;
        int currentColumn = 0;
        countColumn = width / offsetX;
        countRow = height / offsetY;
        countColumn = width % offsetX == 0 ? countColumn : countColumn + 1;
        countRow = height % offsetY == 0 ? countRow : countRow + 1;

        // Rows and columns are counted alongside positions so file names match the grid:
        // all_layer1_2.png starts at x 800, y 400.
        for (int positionY = 0; positionY < height; positionY += offsetY) {
            currentColumn = 0;
            for (int positionX = 0; positionX < width; positionX += offsetX) {
                // An interrupt leaves the tiles written so far on disk and the rest missing, while
                // countRow and countColumn still describe the full grid.
                if (isInterrupt) {
                    return;
                }
                int subWidth;
                int subHeight;
                // Edge tiles are trimmed so createBitmap stays inside the base.
                if ((positionX + offsetX) > width) {
                    subWidth = width - positionX;
                } else {
                    subWidth = offsetX;
                }
                if ((positionY + offsetY) > height) {
                    subHeight = height - positionY;
                } else {
                    subHeight = offsetY;
                }
                try {
                    // Tile files are named by row, "_" and column.
                    String fileName = "all_layer" + currentRow + "_" + currentColumn
                            + ".png";
                    // Opening the file replaces any earlier tile of the same name.
                    OutputStream out = getOutputStream(fileName);
                    try {
                        Bitmap subBitmap = Bitmap.createBitmap(base, positionX,
                                positionY, subWidth, subHeight);
                        // PNG is lossless, so the quality value has no effect on the output.
                        subBitmap.compress(CompressFormat.PNG, 100, out);
                        subBitmap.recycle();
                    } finally {
                        // The stream is closed even if cropping or compressing throws.
                        out.close();
                    }
                } catch (IOException e) {
                    // A failed tile is logged and skipped, and the loop goes on to the next
                    // position.
                    e.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
                currentColumn++;
            }
            currentRow++;
        }
    }

    /**
     * return stream of the file
     *
     * @param fileName
     * @return
     * @throws FileNotFoundException
     */
    private OutputStream getOutputStream(String fileName)
            throws FileNotFoundException {
        File file = new File(directory, fileName);
        return new FileOutputStream(file);
    }

    /**
     * deletes all files in the map directory
     *
     * @param context
     */
    public static void deleteFiles(Context context) {
        // Only direct entries of storage/Map are deleted; File.delete fails on non-empty
        // subdirectories, and failures are ignored.
        File storage = AuxStorage.getStorageDirectory(context);
        File dir = new File(storage, DIRECTORY_NAME);
        if (dir != null && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                file.delete();
            }

        }
    }

    /**
     * count of the columns
     *
     * @return
     */
    public int getColumn() {
        // Set by divToCell; zero before the first tiling.
        return countColumn;
    }

    /**
     * count of the rows
     *
     * @return
     */
    public int getRow() {
        // Set by divToCell; zero before the first tiling.
        return countRow;
    }

    /**
     * Releases the layers list, the directory reference and the bitmap
     * used while drawing the layers
     */
    public void recycle() {
        try {
            // layers becomes null only when it held entries; an empty list stays a list.
            if (layers != null && layers.size() > 0) {
                layers.clear();
                layers = null;
            }
            if (directory != null) {
                directory = null;
            }
            if (layerBitmap != null) {
                // Because layerBitmap is static, this releases the shared decoded layer regardless
                // of which instance decoded it.
                layerBitmap.recycle();
                layerBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
