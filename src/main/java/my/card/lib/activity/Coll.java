package my.card.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import my.card.lib.R;
import my.card.lib.common.MyActivity;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;

/**
 * The collection: a grid of all cards, each in its visual-memory state. A tap hands the card's
 * position back as "CardNo" and closes, so the card screen that opened it moves to that card.
 */
public class Coll extends MyActivity {

    public GridView gvCards;
    public String[] aryCardsData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A subclass may set its own layout before calling super.
        if (ContentLayoutId == 0)
            ContentLayoutId = R.layout.act_coll;
        super.onCreate(savedInstanceState);
        // MyActivity's onCreate may set isFroceFinishCardActivty; the grid is then not built.
        if (isFroceFinishCardActivty)
            return;

        Init();
        ProcEvent();
    }

    public void Init() {
        // One entry per card. The grid shows that many cells, and a cell's position is the card's
        // index here.
        aryCardsData = getResources().getStringArray(gv.Cards_Data_Array_ResId);

        gvCards = (GridView) findViewById(R.id.gvCards);
        gvCards.setAdapter(new GridViewAdapter(this));
    }

    public void ProcEvent() {
        gvCards.setOnItemClickListener(OnCollItemClick);
    }

    public AdapterView.OnItemClickListener OnCollItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
            GoInto(position);
        }
    };

    // The card screen (Card.onActivityResult) moves to the card at this position.
    public void GoInto(int position) {
        Intent intent = new Intent();
        // Position in the grid is the card's index in aryCardsData.
        intent.putExtra("CardNo", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    public class GridViewAdapter extends BaseAdapter {

        protected Context mContext;

        public GridViewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return aryCardsData.length;
        }

        public Object getItem(int position) {
            // The position serves as both item and id.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A subclass may hand out other item views (the lite lock item); those are not reused.
            if (view == null || view.findViewById(R.id.ivObjectSamll) == null) {
                view = View.inflate(mContext, R.layout.coll_item, null);
            }

            ImageView ivObjectSamll = (ImageView) view.findViewById(R.id.ivObjectSamll);
            // The picture is set on every bind, because a reused item view still shows the last
            // card it held.
            ivObjectSamll.setImageBitmap(gv.objAppData.getCardBitmap(aryCardsData, position));

            // In VisualMemory mode each card shows its state: black, grey or its own picture.
            if (gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory) {
                String sCardName = gv.objAppData.getCardName(aryCardsData, position, true);
                gv.vm_card.SetCardImage(ivObjectSamll, sCardName);
                switch (gv.vm_card.GetCardState(sCardName)) {
                    case Org:
                        view.setBackgroundResource(R.drawable.cardslist_item_bg_3);
                        break;
                    case Black:
                        view.setBackgroundResource(R.drawable.cardslist_item_bg);
                        break;
                    case GrayScale:
                        view.setBackgroundResource(R.drawable.cardslist_item_bg_2);
                        break;
                }
            }

            return view;
        }
    }
}
