/*
 * On first run, seeds the database with three lists and six numbered guide tasks, then sets a
 * preference flag so that seeding runs only once. The lists are saved first. The guide list is
 * then read back by name to get its id, which every task stores as its sort id.
 */
package com.zenronex.tomato.common;

import com.zenronex.tomato.db.model.Sort;
import com.zenronex.tomato.db.model.Thing;
import com.zenronex.tomato.db.repository.RepositoryFactory;

import java.util.ArrayList;
import java.util.List;

public class InitDataUtil {

    //初始化任务
    public static void initThing() {
        // The flag is written only after both saves, so if a save throws, the next call seeds
        // again.
        if (!(Boolean) SPUtils.getObject("key_init_thing", false)) {
            //生成清单和引导任务
            Sort sort0 = new Sort();
            sort0.setSortname("收集箱");
            // Only the inbox list gets a fixed id, -1. The others get none here, which is why the
            // guide list's id is read back after saving.
            sort0.setId(-1L);
            // Colors are picked by index from Constants.getBgColors(), which must hold at least 20
            // entries because index 19 is used below.
            sort0.setColor(Constants.getBgColors().get(0));
            sort0.setCustom(true);

            Sort sort = new Sort();
            sort.setSortname("熟悉番茄清单");
            sort.setColor(Constants.getBgColors().get(19));
            // Equals the number of guide tasks created below.
            sort.setCount(6);
            sort.setCustom(true);

            Sort sort3 = new Sort();
            sort3.setSortname("学习");
            sort3.setColor(Constants.getBgColors().get(18));
            sort3.setCustom(true);

            List<Sort> sorts = new ArrayList<>();
            sorts.add(sort0);
            sorts.add(sort);
            sorts.add(sort3);
            RepositoryFactory.getInstance().getSortRepository().save(sorts);

            // This must not return null, because its id is read without a check; the lookup goes
            // by name, so the list name must be unique.
            Sort sort2 = RepositoryFactory.getInstance().getSortRepository().queryBySortName(sort.getSortname());

            // Each guide task has no priority level, one tomato, mind time 25, the guide flag set,
            // and both its creation and expiry dates set to the current date. Titles are numbered
            // 1 to 6 to show their order.
            Thing thing0 = new Thing();
            thing0.setLevel(Constants.NO_LEVEL);
            thing0.setSortID(sort2.getId());
            thing0.setTitle("1.点击下方加号新建任务");
            thing0.setTomatoCount(1);
            thing0.setMindTime(25);
            thing0.setIsGuide(true);
            thing0.setCreateDate(DateUtil.getCurrentDate());
            thing0.setExpire(DateUtil.getCurrentDate());

            Thing thing = new Thing();
            thing.setLevel(Constants.NO_LEVEL);
            thing.setSortID(sort2.getId());
            thing.setTitle("2.点击左侧方框完成任务");
            thing.setMindTime(25);
            thing.setTomatoCount(1);
            thing.setCreateDate(DateUtil.getCurrentDate());
            thing.setIsGuide(true);
            thing.setExpire(DateUtil.getCurrentDate());

            Thing thing2 = new Thing();
            thing2.setLevel(Constants.NO_LEVEL);
            thing2.setSortID(sort2.getId());
            thing2.setTitle("3.长按或者向左滑查看更多操作");
            thing2.setMindTime(25);
            thing2.setTomatoCount(1);
            thing2.setCreateDate(DateUtil.getCurrentDate());
            thing2.setIsGuide(true);
            thing2.setExpire(DateUtil.getCurrentDate());

            Thing thing3 = new Thing();
            thing3.setLevel(Constants.NO_LEVEL);
            thing3.setSortID(sort2.getId());
            thing3.setTitle("4.单击进入详情查看更多功能");
            thing3.setMindTime(25);
            thing3.setTomatoCount(1);
            thing3.setIsGuide(true);
            thing3.setCreateDate(DateUtil.getCurrentDate());
            thing3.setExpire(DateUtil.getCurrentDate());

            Thing thing4 = new Thing();
            thing4.setLevel(Constants.NO_LEVEL);
            thing4.setSortID(sort2.getId());
            thing4.setTitle("5.点击右侧开始按钮开始番茄钟计时");
            thing4.setMindTime(25);
            thing4.setTomatoCount(1);
            thing4.setIsGuide(true);
            thing4.setCreateDate(DateUtil.getCurrentDate());
            thing4.setExpire(DateUtil.getCurrentDate());

            Thing thing5 = new Thing();
            thing5.setLevel(Constants.NO_LEVEL);
            thing5.setSortID(sort2.getId());
            thing5.setTitle("6.太棒了，熟悉使用后点击右上角的菜单键查看更多功能");
            thing5.setMindTime(25);
            thing5.setTomatoCount(1);
            thing5.setIsGuide(true);
            thing5.setCreateDate(DateUtil.getCurrentDate());
            thing5.setExpire(DateUtil.getCurrentDate());

            List<Thing> things = new ArrayList<>();
            things.add(thing0);
            things.add(thing);
            things.add(thing2);
            things.add(thing3);
            things.add(thing4);
            things.add(thing5);
            // All six tasks are saved in one call, in list order.
            RepositoryFactory.getInstance().getThingRepository().save(things);

            SPUtils.putObject("key_init_thing", true);
        }
    }

}
