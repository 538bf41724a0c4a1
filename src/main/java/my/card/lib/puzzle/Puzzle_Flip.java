package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import my.card.lib.app.GlobalVariable;
import my.card.lib.common.FlipAnimation;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;

/**
 * The 2- and 4-piece puzzle: the card's picture cut in halves or quarters, each piece shown upside
 * down until it is tapped and flips to its right side. Solved when every piece is right.
 */
public class Puzzle_Flip extends Puzzle_Layout {
	private Context mContext;
	public int PuzzleMode = 2; //2: top and bottom halves, 4: quarters
	// Set by the host with its speech settings; the host itself speaks on onReady and onSuccess.
	public boolean isPlaySound2Only = false;
	public String FirstSpeechFilePath = "";
	public String SecSpeechFilePath = "";

	int Columns = 1, Rows = 2;
	int CardIndex = 0;
	int PicWidth = 0, PicHeight = 0; //picture size; the board keeps its shape
	boolean[] aryPieceRight; //which pieces are turned right
	boolean isReady = false, isSuccess = false;

	public interface OnPuzzleListener {
		void onReady();
		void onSuccess(int CardIndex);
	}
	private OnPuzzleListener onPuzzleListener;

	public Puzzle_Flip(Context context, AttributeSet as) {
		super(context, as);
		mContext = context;
	}

	public void setOnPuzzleListener(OnPuzzleListener listener) {
		onPuzzleListener = listener;
	}

	public void Start(String[] aryCardsData, int cardNo, String cardType) {
		GlobalVariable gv = (GlobalVariable) mContext.getApplicationContext();
		String cardName = gv.objAppData.getCardName(aryCardsData, cardNo, false);
		Bitmap bitmap = MyTools.getBitmapFromAsset(mContext, gv.CateID + "/images/cards_" + cardType + "/" + cardName + ".png");

		// As in the jigsaw, a card still black in visual-memory mode is shown black
		if (gv.vm_card != null && gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory
				&& gv.vm_card.GetCardState(cardName.toLowerCase()) == VM_Card2.CardImageStates.Black)
			bitmap = MyTools.setBitmapToBlack(bitmap);

		CardIndex = cardNo;
		// Rows is always 2: PuzzleMode 4 gives 2x2 pieces, any other value 1x2.
		Columns = PuzzleMode == 4 ? 2 : 1;
		PicWidth = bitmap.getWidth();
		PicHeight = bitmap.getHeight();
		// Integer division drops the odd pixel: a 301-pixel-wide picture in quarters gives
		// 150-pixel pieces.
		int pw = PicWidth / Columns, ph = PicHeight / Rows;
		// Each piece is anchored towards the middle of the card, so the pieces meet there
		String[] aryCoordinate = PuzzleMode == 4 ? new String[] { "00", "01", "10", "11" } : new String[] { "0", "1" };

		removeAllViews();
		// A new board every Start: all pieces wrong, no ready or success reported yet.
		aryPieceRight = new boolean[Columns * Rows];
		isReady = false;
		isSuccess = false;
		for (int i = 0; i < aryPieceRight.length; i++) {
			// Piece i takes column i % Columns and row i / Columns; in quarters piece 3 starts at
			// (pw, ph).
			Bitmap piece = Bitmap.createBitmap(bitmap, i % Columns * pw, i / Columns * ph, pw, ph);
			// The wrong side is added before the right side, so children pair up as (2i, 2i+1),
			// which onLayout relies on.
			final Puzzle_ImageView ivWrong = NewPiece(MyTools.RotateBitmap(piece, 180), aryCoordinate[i]);
			Puzzle_ImageView ivRight = NewPiece(piece, aryCoordinate[i]);
			ivRight.setVisibility(GONE);

			final int idx = i;
			final FlipAnimation flip = new FlipAnimation(mContext, ivWrong, ivRight);
			flip.setOnAnimation2Listener(new FlipAnimation.OnAnimationListener() {
				@Override
				public void onAnimationEnd() {
					// A piece counts as right only once its flip has ended.
					aryPieceRight[idx] = true;
					CheckSuccess();
				}

				@Override
				public void onAnimationStart() {
				}
			});
			ivWrong.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// one tap turns the piece; it is not turned back
					ivWrong.setOnClickListener(null);
					flip.flipCard();
				}
			});
		}
		// The picture's size has changed, so the board is measured again.
		requestLayout();
	}

	Puzzle_ImageView NewPiece(Bitmap bmp, String coordinate) {
		Puzzle_ImageView iv = new Puzzle_ImageView(mContext);
		iv.Coordinate = coordinate;
		iv.setup();
		iv.setImageBitmap(bmp);
		addView(iv);
		return iv;
	}

	void CheckSuccess() {
		// onSuccess is reported once per Start.
		if (isSuccess) return;
		for (boolean right : aryPieceRight)
			if (!right) return;
		isSuccess = true;
		if (onPuzzleListener != null) onPuzzleListener.onSuccess(CardIndex);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Ready once shown, as the jigsaw: the host's speech players exist by then
		if (hasWindowFocus && aryPieceRight != null && !isReady) {
			isReady = true;
			if (onPuzzleListener != null) onPuzzleListener.onReady();
		}
	}

	/**
	 * Nothing runs here between taps (the flips are view animations, which stop with the window),
	 * so there is nothing to hold.
	 */
	public void onPause() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// The board keeps the picture's shape, so the pieces fill their cells and meet
		if (PicWidth > 0 && PicHeight > 0) {
			// Compared by cross-multiplying to stay in ints: a 1000x800 space and a 400x600
			// picture give w = 800*400/600 = 533.
			if (h * PicWidth > w * PicHeight) h = w * PicHeight / PicWidth;
			else w = h * PicWidth / PicHeight;
		}
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w / Columns, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h / Rows, MeasureSpec.EXACTLY));
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cw = (r - l) / Columns, ch = (b - t) / Rows;
		// Children come in pairs (wrong side, right side), one pair per cell
		for (int i = 0; i < getChildCount(); i++) {
			// i / 2 is the cell of the pair, so both sides of a piece lie on the same place.
			int x = i / 2 % Columns * cw, y = i / 2 / Columns * ch;
			getChildAt(i).layout(x, y, x + cw, y + ch);
		}
	}
}
