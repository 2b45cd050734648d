-- Stand-in for the host platform's own base data, not its schema: orgs, currencies, exchange
-- rates (the rate turns an amount of fromcurrency into tocurrency) and the orgs granted to users.
create table bos_org (id bigint primary key, number varchar(50), name varchar(100));
create table bd_currency (id bigint primary key, number varchar(10), name varchar(50));
create table bd_exrate (exratetable bigint, fromcurrency bigint, tocurrency bigint, rate decimal(23, 10), effectdate timestamp);
create table perm_userorg (userid bigint, orgid bigint);
