-- Entities of the plan-compilation module. The host reads an entity from the table or view of its
-- name, one column per property path ("entry.field"), one row per entry row.

-- 计划类型：名称及其业务单据
create table ifp_bizentitymap (id bigint primary key, name varchar(100), "bizentity.number" varchar(50));

-- 编制维度列集：自定义维度 dim_N 为第 N 行
create table ifp_editcolumnset (id bigint, "dimentry.seq" int, "dimentry.unvisible" boolean, "dimentry.viewname" varchar(100));

-- 编制组织体系：汇率表与组织树
create table t_ifp_editorgset (fid bigint primary key, fexratetable bigint);
create table t_ifp_editorgset_tree (fentryid bigint primary key, fid bigint, fparententryid bigint, feorg bigint,
    feisgather boolean, feisenable char(1));
create view ifp_editorgset as
select h.fid id, h.fexratetable exratetable, t.fentryid "treeentry.id", t.fparententryid "treeentry.pid",
       t.feorg "treeentry.eorg", t.feisgather "treeentry.eisgather"
from t_ifp_editorgset h left join t_ifp_editorgset_tree t on t.fid = h.fid;

-- 计划编制模板
create table ifp_planedittpl (id bigint primary key, name varchar(100), plancycle varchar(10), currencyunit varchar(10),
    difdays int, editorgset bigint, editcolumn bigint);

-- 计划编制：表头与分录
create table t_ifp_planedit (id bigint, company bigint, billstatus char(1), bizstatus varchar(10), plantpl bigint,
    startdate timestamp, thisenddate timestamp, "entryentity.id" bigint primary key, "entryentity.bizentity" bigint,
    "entryentity.ecurrency" bigint, "entryentity.amt_1" decimal(23, 10),
    "entryentity.dim_1" varchar(100), "entryentity.dim_2" varchar(100), "entryentity.dim_3" varchar(100));
create view ifp_planedit as
select p.*, m."bizentity.number" "entryentity.bizentity.bizentity.number"
from t_ifp_planedit p left join ifp_bizentitymap m on m.id = p."entryentity.bizentity";

-- 计划编制分录的取数条件
create table t_ifp_planedit_sub (fentryid bigint, fseq int, fsubdimtype varchar(50), fsubfieldtype varchar(50),
    fsubfieldprop varchar(100), fsubfieldval varchar(100), fquerydata char(1));

-- 选数映射：业务单据的金额字段与日期字段
create table ifp_selectdatamap (id bigint, number varchar(50), "datamapentry.proptype" varchar(10),
    "datamapentry.bizpropval" varchar(100));
