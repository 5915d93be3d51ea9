/*
 * Draws a chapter's stage selection screen as a grid of panels, one per stage, each showing the
 * board outline and then either a lock icon or the pads, routes and star score, and opens the play
 * screen when an unlocked panel is tapped. Layout is built lazily on the first onDraw. That call
 * runs setup, which computes panel positions, sums stage scores into the total display, sets arrow
 * visibility and builds per-stage paints. draw then renders from those panels and paints. The
 * constructor only wires the header and arrow buttons; the right arrow's handler picks between the
 * next chapter, the rank screen, a purchase prompt or a score toast.
 */
package prirevia.android.product.routeraqualite2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Vector;

import prirevia.android.product.routeraqualite2.pcb.Board;
import prirevia.android.product.routeraqualite2.pcb.Pad;
import prirevia.android.product.routeraqualite2.pcb.Panel;
import prirevia.android.product.routeraqualite2.pcb.Pcb;
import prirevia.android.product.routeraqualite2.util.Dot;
import prirevia.android.product.routeraqualite2.util.FNDView;

/**
 * class for routing-board layout view in ChapterActivity
 */
public class ChapterCanvas extends IAPCanvasEntity
{
    /**
     * Multiplies the gaps and outer margins used by setup; being static it is shared by every
     * instance, and it only affects layouts built after it changes, since setup runs only while
     * panels is null.
     */
    public static float marginScaleFactor = 1.0f; // scale applied to the panel margins

    /**
     * One panel per PCB of the current chapter, indexed by stage number minus one; it stays null
     * until setup succeeds, and onDraw uses that null as the trigger to lay out.
     */
    private Panel[] panels;
    private Paint panelPaint;
    private Paint boardPaint;

    /**
     * Indexed by stage index, then color index, where color index is the pad color number minus
     * one; stroke widths come from each stage's panel.
     */
    private Paint[][] padPaints;
    private Paint[][] routePaints;

    /**
     * Canvas from the most recent onDraw; draw has no canvas parameter and renders onto this one,
     * so it needs onDraw to have run first.
     */
    private Canvas canvas;

    private TextView textScore;
    /**
     * 1-based stage number last tapped, zero until a tap; draw outlines that panel with the
     * selected paint.
     */
    private int selectedStage;

    private FNDView fndViewTotalScore;
    private ImageButton buttonLeftArrow;
    private TextView textDescription;
    private ImageButton buttonRightArrow;

    public ChapterCanvas(ChapterActivity activity,
            ImageButton buttonTopScore, TextView textScore,
            ImageButton buttonSetting, FNDView fndViewTotalScore,
            ImageButton buttonLeftArrow, TextView textDescription, ImageButton buttonRightArrow)
    {
        super(activity);
        this.textScore = textScore;
        this.fndViewTotalScore = fndViewTotalScore;
        this.buttonLeftArrow = buttonLeftArrow;
        this.textDescription = textDescription;
        this.buttonRightArrow = buttonRightArrow;

        textScore.setTypeface(RouterResource.typefaceFontDroidSansBold);
        textScore.setTextSize(22.0f);
        textDescription.setTextSize(16.0f);
        
        OnClickListener topscoreListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showupRankActivity();
                RouterResource.soundButtonClick();
            }
        };
        buttonTopScore.setOnClickListener(topscoreListener);

        OnClickListener settingListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                showupSettingActivity(getCurrentChapter());
                RouterResource.soundButtonClick();
            }
        };
        buttonSetting.setOnClickListener(settingListener);

        OnClickListener leftArrowClickListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // false moves to the previous chapter, the counterpart of the true passed by the
                // right arrow.
                showupChapterActivity(false);// moving to previous chapter.
                RouterResource.soundButtonClick();
            }
        };
        buttonLeftArrow.setOnClickListener(leftArrowClickListener);

        OnClickListener rightClickListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Branches are tested in order: -1 means no chapter yet, so chapter 1 opens at
                // index 0; chapter 1 always advances; the last chapter opens the rankings; any
                // other chapter from 2 up advances only when the next one is already permitted or
                // the license and score allow it.
                int curchapter = getCurrentChapter();
                if (curchapter == -1)
                {
                    // it has been activated from the Start Activity as Calling Intent.
                    showupChapterActivity(1, 0);
                }
                else if (curchapter == 1)
                {
                    // go to next chapter activity.
                    showupChapterActivity(true);
                }
                else if (curchapter == Property.getLastChapterNumber())
                {
                    // the last chapter, go top scores
                    showupRankActivity();
                }
                else if (curchapter >= 2)
                {
                    String toast_message = null;
                    
                    // A next chapter already recorded as entrance-permitted opens with no license
                    // or score check.
                    if (Property.isEnterancePermittedChapter(getContext(), curchapter + 1))
                    {
                        // if it's been cleared.
                        // go to next chapter activity.
                        showupChapterActivity(true);
                    }
                    else
                    {
                        // the current chapter's total score has to be 130 or more.
                        final int tscore = getCurrentChapterScore();
                        if (curchapter >= 2)
                        {
                            // Without the full license the purchase flow is offered whenever the
                            // next chapter is not yet permitted, even from chapter 2; with it,
                            // chapter 2 moves on freely and later chapters need a total of at
                            // least 130, so 129 shows the toast and 130 advances.
                            if (Property.isFullVersionLicense())
                            {
                                // Licensed user: go to the next chapter
                                if (curchapter == 2)
                                {
                                    showupChapterActivity(true);
                                }
                                else if (tscore >= 130)
                                {
                                    showupChapterActivity(true);
                                }
                                else {
                                    toast_message = v.getContext().getString(R.string.CURRENT_CHAPTER_SHOULD_BE_MORE_THAN_130);
                                }
                            }
                            else
                            {
                                // show up the license purchase.
                                purchaseFullVersion();
                            }

                            // toast_message is only set in the licensed, under-130 branch, so no
                            // other path shows a toast.
                            if (toast_message != null)
                            {
                                // score too low: error message.
                                showToast(toast_message);
                            }
                        }
                    }
                }

                // The click sound plays on every branch, after any navigation call has been made.
                RouterResource.soundButtonClick();
            }
        };
        buttonRightArrow.setOnClickListener(rightClickListener);
    }

    /**
     * Builds the layout from the view width, which is why onDraw calls it rather than the
     * constructor. The chapter from the launching intent is stored, then read back through
     * getCurrentChapter, and that value is used from here on.
     */
    private void setup()
    {
        int chapter = ((ChapterActivity) getParentActivity()).getCurrentIntentChapter();
        setCurrentChapter(chapter);
        chapter = getCurrentChapter();

        // chapters below 1 are secret chapters
        if (chapter > 0)
        {
            textScore.setText("CHAPTER " + chapter + " SCORE");
        }
        else
        {
            // Chapters of zero or below get green text and a fixed title instead of the chapter
            // number.
            textScore.setTextColor(Color.rgb(99, 181, 55));
            textScore.setText("SECRET CHAPTER SCORE");
        }
        
        Pcb[] pcbs = getCurrentChapterPcbs();
        // Null PCBs leave panels null and close every activity instead of laying out.
        if (pcbs != null)
        {
            int numberofPcb = pcbs.length;
            panels = new Panel[numberofPcb];

            int dw = getWidth();
            
            int stageXCount;
            float heightRatio = 1.1f;
            
            // Exactly 16 PCBs selects four columns with tighter gaps; any other count uses three
            // columns, and the row count follows from the number of PCBs.
            if (numberofPcb == 16)
            {
                // for Super Mode.
                // 4x4
                stageXCount = 4;
            }
            else
            {
                // 3x5
                stageXCount = 3;
            }
            
            // screen-API-dependent variables
            int INTER_PAD_WIDTH = (int)((numberofPcb == 16) ? 8.0f * marginScaleFactor : 10.0f * marginScaleFactor);
            int INTER_PAD_HEIGHT = (int)((numberofPcb == 16) ? 44.0f * marginScaleFactor : 48.0f * marginScaleFactor);
            int startX = (int)((numberofPcb == 16) ? 3.0f * marginScaleFactor : 5.0f * marginScaleFactor);
            int startY = (int)((numberofPcb == 16) ? 10.0f * marginScaleFactor : 10.0f * marginScaleFactor);
            
            // Each column gets an equal share of the width left after the gaps and both outer
            // margins; with scale 1.0, fifteen stages and a width of 480 this is (480 - 2*10 -
            // 5*2) / 3 = 150, and the height becomes (int)(150 * 1.1) = 165.
            int panelwidth = (dw - (stageXCount - 1) * INTER_PAD_WIDTH - startX * 2) / stageXCount;
            int panelheight = (int) (panelwidth * heightRatio);

            int totalScore = 0;
            for (int i = 0; i < numberofPcb; i++)
            {
                // Stages fill rows left to right: with three columns, index 7 lands in column 1,
                // row 2, and each step right or down adds the panel size plus the gap.
                int xindex = i % stageXCount;
                int yindex = i / stageXCount;
    
                int px = xindex * panelwidth + startX + INTER_PAD_WIDTH * xindex;
                int py = yindex * panelheight + startY + INTER_PAD_HEIGHT * yindex;
                panels[i] = new Panel(px, py, panelwidth, panelheight, pcbs[i]);
                // Stage numbers passed on are 1-based, one more than the array index.
                int sscore = getCurrentChapterStageScore(pcbs[i], i + 1);
                totalScore += sscore;
            }
            fndViewTotalScore.showNumber(totalScore);

            Context context = getContext();
            // On the last chapter the right arrow stays hidden until that chapter has been
            // applauded once.
            if ((chapter == Property.getLastChapterNumber()) && !Property.isOnceApplaudChapter(context, chapter))
            {
                // if it's the last chapter and it hasn't been applauded yet, the right arrow button is invisible.
                buttonRightArrow.setVisibility(View.INVISIBLE);
            }
            else {
                buttonRightArrow.setVisibility(View.VISIBLE);
            }
            // The left arrow is only ever hidden here, never made visible again, so chapter 1 is
            // the only case that changes it.
            if (chapter == 1)
            {
                buttonLeftArrow.setVisibility(View.INVISIBLE);
            }

            // Must follow the panel loop, because pad stroke and route width are read from each
            // panel.
            generatePaints();
            
            // after setup, remember which chapter is permitted to play by storing
            if (!Property.isEnterancePermittedChapter(context, chapter))
            {
                // save it into sharedPreferences.
                if (Property.addEntrancePermittedChapter(chapter))
                {
                    // Saving only happens when addEntrancePermittedChapter returns true. Recording
                    // the chapter lets the previous chapter's right arrow open it later without
                    // score or license checks.
                    Property.saveEnterancePermittedChapters(context);
                }
            }
        }
        else
        {
            Property.finishAllActivities();
        }
    }

    /**
     * Creates the panel and board paints, then, for each stage and pad color, a pad paint stroked
     * at the panel's pad radius and a route paint stroked at its route width. The stage count
     * comes from Property.getTotalStageNumber, and panels[i] is read for each stage, so that count
     * must not exceed panels.length.
     */
    private void generatePaints()
    {
        panelPaint = Painter.generatePaint();
        panelPaint.setColor(getPanelColor());
        panelPaint.setStrokeWidth(1.0f);

        boardPaint = Painter.generatePaint();
        boardPaint.setColor(getBoardColor());
        boardPaint.setStrokeWidth(2.0f);

        // get current chapter's board, then choose the color for that board.
        int ch = getCurrentChapter();
        int numberOfboard = Property.getTotalStageNumber(ch);

        padPaints = new Paint[numberOfboard][Painter.PAD_COLORS.length];
        routePaints = new Paint[numberOfboard][Painter.PAD_COLORS.length];

        for (int i = 0; i < numberOfboard; i++)
        {
            for (int k = 0; k < Painter.PAD_COLORS.length; k++)
            {
                int minRouteWidth = panels[i].getRouteWidth();
                // Column k holds color number k+1, so draw looks up color number n at index n-1.
                int colorIndex = k + 1;
                padPaints[i][k] = Painter.generatePaint();
                padPaints[i][k].setColor(Painter.getPadColor(colorIndex));
                padPaints[i][k].setStrokeWidth(panels[i].getPadRadius());
                routePaints[i][k] = Painter.generatePaint();
                routePaints[i][k].setColor(Painter.getRouteColor(colorIndex));
                routePaints[i][k].setStrokeWidth(minRouteWidth);
            }
        }
    }

    /**
     * A stage is locked only from stage 2 on, and only when neither the previous stage nor this
     * one is fully routed and this stage was never passed; stage 3 with stage 2 fully routed is
     * open.
     */
    public boolean isLockedPcb(Pcb[] pcbs, int stageno)
    {
        // if current stage is less than 2, no checking-locked stage is needed.
       if (2 <= stageno)
       {
           if (// not all routed previous stage's Pcb and
               !getCurrentChapterPcb(stageno - 1).isAllRouted() &&
               // not all routed current stage's Pcb and
                !getCurrentChapterPcb(stageno).isAllRouted() &&
               // this stage is not passed stage.
               !Property.isPassedStage(getContext(), getCurrentChapter(), stageno))
           {
               return true;
           }
       }
       return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        // Only ACTION_DOWN is handled; every other action returns false.
        int touchAction = motionevent.getAction();
        if (touchAction == MotionEvent.ACTION_DOWN)
        {
            int x = (int) motionevent.getX();
            int y = (int) motionevent.getY();
            // check which Panel that tab is on.
            Pcb[] pcbs = getCurrentChapterPcbs();
            if (pcbs != null)
            {
                for (int i = 0; i < pcbs.length; i++)
                {
                    // panels is null when a touch arrives before the first onDraw has run setup,
                    // so no hit test is done then.
                    if (panels == null)
                        continue;

                    // Paused-Application crash safe-driving.
                    if (panels[i] == null)
                    {
                        continue;
                    }

                    Panel panel = panels[i];
                    if (panel != null)
                    {
                        int panelX = panel.getStartX();
                        int panelY = panel.getStartY();
                        int panelWidth = panel.getWidth();
                        int panelHeight = panel.getHeight();

                        // Bounds include both edges; the first matching panel ends the search, and
                        // the event counts as consumed whether the stage opens or is locked.
                        if ((x >= panelX) && (x <= (panelX + panelWidth)))
                        {
                            if ((y >= panelY) && (y <= (panelY + panelHeight)))
                            {
                                // locked stage check.
                                int stageno = i + 1;
                                if (!isLockedPcb(pcbs, stageno))
                                {
                                    // Selection is stored and a redraw requested before leaving,
                                    // so the tapped panel shows the selected outline.
                                    selectedStage = stageno;
                                    actionRedraw();

                                    // tapped on the specific stage.
                                    RouterResource.soundToPlayActivity();
                                    showupPlayActivity(stageno);
                                }
                                else
                                {
                                    textDescription.setText(getContext().getString(R.string.CHOOSED_STAGE_IS_LOCKED));
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // Kept for draw, which takes no canvas argument.
        this.canvas = canvas;
        
        // Layout runs lazily on the first draw; if setup found no PCBs, panels stays null and
        // nothing is drawn.
        if (panels == null)
            setup();
        if (panels != null)
            draw();
    }

    public void draw()
    {
        Pcb[] pcbs = getCurrentChapterPcbs();

        if (pcbs != null)
        {
            // Backgrounds cycle by chapter number modulo their count; for a chapter below zero the
            // Java remainder is negative, the index throws, and the error is only logged while the
            // rest still draws.
            try 
            {
                // draw Bg
                canvas.drawBitmap(Painter.chapterBackgrounds[getCurrentChapter() % Painter.chapterBackgrounds.length], 
                        2.0f, 2.0f, null);
            }
            catch (Exception e)
            {
                Log.e("ChapterCanvas:draw", "getCurrentChapter:" + getCurrentChapter());
            }

            int count = pcbs.length;
            for (int i = 0; i < count; i++)
            {
                Pcb pcb = pcbs[i];

                Panel panel = panels[i];
                if (panel != null)
                {
                    Board board = pcb.getBoard();

                    int startx = panel.getStartX();
                    int centerx = startx + panel.getWidth() / 2;
                    int stageno = i + 1;

                    Painter.drawPanel(canvas, panelPaint, i, null, null, panel, null, null);

                    // Only the tapped stage's board uses the selected paint; the others share
                    // boardPaint.
                    boolean choosen = (stageno == selectedStage);
                    Painter.drawBoard(canvas, choosen ? Painter.selectedChapterStagePaint : boardPaint, panel, board.getPoints(), null);

                    if (isLockedPcb(pcbs, stageno))
                    {
                        // locked stage: show the lock icon in the middle of the panel.
                        if (Painter.lockBitmap != null)
                        {
                            canvas.drawBitmap(Painter.lockBitmap, centerx - Painter.lockBitmap.getWidth() / 2, 
                                    (panel.getStartY() + panel.getHeight() / 2 - Painter.lockBitmap.getHeight() / 2), null);
                        }
                    }
                    else {
                        // show up a list of pads.
                        Vector<Pad[]> pads = pcb.getPads();
                        if (pads != null && !pads.isEmpty())
                        {
                            for (Pad[] pad : pads)
                            {
                                // The first pad of each pair supplies the number that picks both
                                // the color and the route, and both ends are drawn with the same
                                // paint.
                                int padnumber = pad[0].getNumber();
                                int colornumber = getColorNumber(padnumber, stageno);
                                // Color numbers start at 1, so the paint column is one less.
                                int colorindex = colornumber - 1;

                                Paint paint = padPaints[i][colorindex];
                                int customPadRadius = panel.getPadRadius();

                                Painter.drawPad(canvas, panel, paint, null, colornumber, pad[0].getX(), pad[0].getY(), customPadRadius, true, false);

                                Painter.drawPad(canvas, panel, paint, null, colornumber, pad[1].getX(), pad[1].getY(), customPadRadius, true, false);

                                // A PCB with no routes skips the route map lookup, and a pad
                                // number with no entry draws no route.
                                Vector<Dot> route = pcb.isEmptyRoute() ? null : pcb.getRouteByPadNumber().get(padnumber);

                                if (route != null)
                                {
                                    Painter.drawRouteWithDecoration(canvas, panel, 
                                            routePaints[i][colorindex], 
                                            null, false, route, colornumber);
                                }
                            }
                        }

                        if (pcb.isAllRouted())
                        {
                            // At most five stars are drawn; a star score of 7 draws five, of which
                            // the first two are green because 7 - 6 - k is non-negative for k of 0
                            // and 1.
                            int starscore = pcb.getRouteStarScore(getCurrentChapterStageScore(stageno));
                            int numberofStar = starscore > 5 ? 5 : starscore;

                            // The 16-stage grid has smaller panels, so it uses the small star
                            // bitmaps.
                            Bitmap starScoreBitmap = (pcbs.length == 16) ? Painter.chapterStarScoreBitmapSmall : Painter.chapterStarScoreBitmapBig;
                            Bitmap greenStarScoreBitmap = (pcbs.length == 16) ? Painter.chapterStarScoreBitmapGreenSmall : Painter.chapterStarScoreBitmapGreenBig;
                            
                            // Skips only this stage's stars; later stages are still drawn.
                            if (starScoreBitmap == null || greenStarScoreBitmap == null)
                                continue;

                            int interStarMargin = 1;
                            int width = starScoreBitmap.getWidth();
                            int totalDrawingStarWidth = numberofStar * (width + interStarMargin);
                            // The row is centered under the panel: three stars 20 wide take 3 * 21
                            // = 63 pixels and start 31 left of the center, two pixels below the
                            // panel.
                            int startPoint = centerx - totalDrawingStarWidth / 2;
                            int starscoreStartY = panel.getStartY() + panel.getHeight() + 2;
                            
                            // bonus stars above 5 are drawn green.
                            Bitmap starBitmap = null;
                            for (int k = 0; k < numberofStar; k++)
                            {
                                starBitmap = ((starscore - 6 - k) >= 0) ? greenStarScoreBitmap : starScoreBitmap;
                                
                                canvas.drawBitmap(starBitmap, startPoint + k	* (width + interStarMargin), starscoreStartY, null);
                            }
                        }
                    }
                }
            }
        }
        else {
            // No PCBs for the chapter closes every activity.
            Property.finishAllActivities();
        }
    }
}
