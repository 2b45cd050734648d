-- Sample data: a group (100) gathering two companies, plans of January and February 2026 in CNY
-- and USD, the bills that the plan monitor sums, and users 1 (granted org 100) and 2 (org 102).
insert into bos_org values (100, 'G', '集团'), (101, 'E', '华东公司'), (102, 'S', '华南公司');
insert into bd_currency values (1, 'CNY', '人民币'), (2, 'USD', '美元'), (3, 'EUR', '欧元');
insert into bd_exrate values (10, 2, 1, 6.5, '2025-01-01'), (10, 2, 1, 7, '2026-01-01'), (11, 2, 1, 6.8, '2026-01-01');
insert into perm_userorg values (1, 100), (2, 102);

insert into ifp_bizentitymap values (1, '经营付款', 'bill_payment'), (2, '经营收款', 'bill_receipt');
insert into ifp_editcolumnset values (1, 1, false, '项目'), (1, 2, true, '渠道'), (1, 3, false, '区域');
insert into t_ifp_editorgset values (1, 10), (2, 10);
insert into t_ifp_editorgset_tree values (11, 1, 0, 100, true, '1'), (12, 1, 11, 101, false, '1'),
    (13, 1, 11, 102, false, '1'), (21, 2, 0, 102, false, '1');
insert into ifp_planedittpl values (1, '月度计划', 'month', '1', 0, 1, 1), (2, '错日月度计划', 'month', '10000', 5, 2, 1),
    (3, '季度计划', 'season', '1', 0, 1, 1), (4, '年度计划', 'year', '1', 0, 1, 1);
insert into t_ifp_planedit values
    (1001, 101, 'C', 'effect', 1, '2026-01-01', '2026-01-31', 1, 1, 1, 100, 'P1', 'X', 'East'),
    (1001, 101, 'C', 'effect', 1, '2026-01-01', '2026-01-31', 2, 2, 2, 10, 'P2', 'X', 'East'),
    (1002, 102, 'C', 'effect', 1, '2026-01-01', '2026-01-31', 3, 1, 1, 50, 'P1', 'Y', 'South'),
    (1003, 101, 'C', 'effect', 1, '2026-02-01', '2026-02-28', 4, 1, 1, 200, 'P2', 'X', 'East'),
    (1004, 102, 'C', 'effect', 1, '2026-02-01', '2026-02-28', 5, 1, 2, 5, 'P1', 'Y', 'South'),
    (1005, 102, 'A', 'effect', 1, '2026-02-01', '2026-02-28', 6, 1, 1, 999, 'P1', 'Y', 'South'),
    (2001, 102, 'C', 'effect', 2, '2026-01-06', '2026-02-04', 7, 1, 1, 3, 'P1', 'Y', 'South');
insert into t_ifp_planedit_sub values (3, 1, 'payee', 'BasedataField', 'payee', '7', '1'),
    (1, 1, 'payee', 'BasedataField', 'payee', '999', '0');
insert into ifp_selectdatamap values (1, 'bill_payment', 'amt', 'payamount'), (1, 'bill_payment', 'date', 'bizdate'),
    (2, 'bill_receipt', 'amt', 'recamount'), (2, 'bill_receipt', 'date', 'bizdate');

-- Business forms: payments (offline, or online once the bank reports TS) and receipts
create table bill_payment (id bigint, billstatus char(1), currency bigint, payamount decimal(23, 10), bizdate timestamp,
    tradechannel varchar(10), bebankstatus varchar(10), payee bigint);
insert into bill_payment values (1, 'C', 1, 30, '2026-01-10', 'offline', null, 7), (2, 'C', 1, 20, '2026-01-20', 'online', 'TS', 8),
    (3, 'C', 1, 500, '2026-01-15', 'online', 'PR', 7), (4, 'A', 1, 700, '2026-01-12', 'offline', null, 7),
    (5, 'C', 1, 800, '2026-02-03', 'offline', null, 7), (6, 'C', 2, 900, '2026-01-18', 'offline', null, 7),
    (7, 'C', 1, 1, '2026-01-31', 'offline', null, 7);
create table bill_receipt (id bigint, billstatus char(1), currency bigint, recamount decimal(23, 10), bizdate timestamp);
insert into bill_receipt values (1, 'C', 2, 4, '2026-01-05'), (2, 'A', 2, 6, '2026-01-07');
