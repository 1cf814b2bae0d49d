package ru.valvator.doctor.utils.pojo.synthetic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.meltetra.R;

public class BeelineOffer {

    public static List<BeelineOffer> syntheticList;

    public static List<BeelineOffer> getSyntheticList(Context context) {
        if (null != syntheticList) return syntheticList;
        syntheticList = new ArrayList<>();
        BeelineOffer offer = new BeelineOffer();
        offer.title = "25% скидка на анализы в лабораторной сети Хеликс";
        offer.description = "Для получения направления на лабораторные исследования необходимо проконсультироваться с врачом онлайн";
        offer.buttonTitle = "Получить консультацию";
        offer.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.welcome_background1);
        syntheticList.add(offer);
        offer = new BeelineOffer();
        offer.title = "Cкидка 25%";
        offer.description = "на приобретение первого абонемента fitmost.ru по промокоду BeeZdorov";
        offer.buttonTitle = "Приобрести абонемент";
        offer.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.welcome_background2);
        syntheticList.add(offer);
        offer = new BeelineOffer();
        offer.title = "Cкидка 25%";
        offer.description = "на товары для красоты и здоровья в каталоге 4fresh.ru по промокоду BeeFresh";
        offer.buttonTitle = "Купить";
        offer.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.welcome_background3);
        syntheticList.add(offer);
        return syntheticList;
    }

    public String title;
    public String description;
    public String buttonTitle;
    public String url;
    public Bitmap bitmap;

}
